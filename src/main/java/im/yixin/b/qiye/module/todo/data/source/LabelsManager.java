/*
 * Keeps the user's task labels in memory, keyed by id, backed by the labels table. Each public
 * method is synchronized and first calls load, which fills the map from the table once until clear
 * resets it. onHttpsComplete applies successful label replies: a fetch replaces both map and
 * table, an add or rename puts one label, and a delete removes it from both and then tells
 * TasksManager. The table holds only ids and names, so labels read back from it carry time 0.
 */
package im.yixin.b.qiye.module.todo.data.source;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.model.dao.table.LabelTable;
import im.yixin.b.qiye.module.todo.SystemLabelType;
import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.network.http.req.DeleteLabelReqInfo;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton holding the user's task labels in memory, loaded from the labels table
 * on first use and kept in step with the label calls (2134 fetch, 2135 add/rename, 2136 delete).
 */
public class LabelsManager {

    /**
     * A LinkedHashMap keeps the order labels were first put in; putting an id that is already
     * there replaces the label but keeps its place, so a renamed label stays where it was.
     */
    private final Map<Long, Label> mCachedLabels = new LinkedHashMap<>();
    /**
     * True once the table was read or a fetch replaced everything; load then does nothing, so the
     * table is not read on top of newer data.
     */
    private boolean mLoaded;

    private LabelsManager() {
    }

    /**
     * The holder class is set up on the first getInstance call, and the JVM's class setup makes
     * that single instance thread-safe.
     */
    static class Inner {
        public static final LabelsManager instance = new LabelsManager();
    }

    public static LabelsManager getInstance() {
        return Inner.instance;
    }

    /**
     * Only the memory is cleared; the table keeps its rows, and the next call that loads reads
     * them back.
     */
    public synchronized void clear() {
        mCachedLabels.clear();
        mLoaded = false;
    }

    /**
     * The user labels in stored order; with withSystemLabels the system labels (with their task
     * counts from the cached tasks) come first. The list is a new, modifiable one.
     */
    public synchronized List<Label> getLabels(boolean withSystemLabels) {
        load();
        List<Label> labels = new ArrayList<>(mCachedLabels.values());
        if (withSystemLabels) {
            SystemLabelType.updateSystemLabels(TasksManager.getInstance().getTasks(), labels);
        }
        return labels;
    }

    public synchronized Label getLabel(long id) {
        load();
        return mCachedLabels.get(id);
    }

    public synchronized void onHttpsComplete(HttpTrans trans) {
        // A failed call leaves map and table as they were.
        if (!trans.isSuccess()) {
            return;
        }
        switch (trans.getAction()) {
            case 2134: {
                // The fetch hands over the reply's raw result: {"labels": [...]}.
                String result = (String) trans.getResData();
                if (!TextUtils.isEmpty(result)) {
                    // When the reply has no labels array, null goes on and the fetch empties both
                    // map and table; an empty result string skips the fetch handling entirely.
                    JSONObject object = JSON.parseObject(result);
                    onFetchLabels(object.getJSONArray("labels") == null ? null
                            : object.getJSONArray("labels").toJavaList(Label.class));
                }
            }
            break;
            case 2135: {
                // Loads first so the stored labels are in the map before this one, which a new id
                // then follows at the end of the order.
                Label label = (Label) trans.getResData();
                if (label != null) {
                    load();
                    mCachedLabels.put(label.getId(), label);
                    save(label);
                }
            }
            break;
            case 2136: {
                // The id comes from the request, not from the reply, since the reply's data is not
                // read for a delete.
                DeleteLabelReqInfo reqInfo = (DeleteLabelReqInfo) trans.getReqData();
                load();
                mCachedLabels.remove(reqInfo.getId());
                new AppDbProvider().delete(MatchURI.LABELS, LabelTable.Columns.ID + "=?",
                        new String[]{String.valueOf(reqInfo.getId())});
                // Runs after the label has left map and table, handing the id on to
                // TasksManager.onDeleteLabel.
                TasksManager.getInstance().onDeleteLabel(reqInfo.getId());
            }
            break;
        }
    }

    /** The fetch returns the whole list, so it replaces what is stored. */
    private void onFetchLabels(List<Label> labels) {
        // Map and every table row are cleared before the new list goes in, so labels missing from
        // the fetch are gone from both.
        mCachedLabels.clear();
        mLoaded = true;
        AppDbProvider provider = new AppDbProvider();
        // null selection and arguments delete all rows of the labels table.
        provider.delete(MatchURI.LABELS, null, null);
        if (labels == null) {
            return;
        }
        for (Label label : labels) {
            mCachedLabels.put(label.getId(), label);
            save(label);
        }
    }

    /**
     * insertOrReplace keeps one row per id; only id and name are written, so time and the
     * transient fields are never stored.
     */
    private void save(Label label) {
        ContentValues values = new ContentValues();
        values.put(LabelTable.Columns.ID, label.getId());
        values.put(LabelTable.Columns.NAME, label.getName());
        new AppDbProvider().insertOrReplace(MatchURI.LABELS, values);
    }

    /**
     * Callers already hold the instance lock, so two threads cannot fill the map at once.
     */
    private void load() {
        if (mLoaded) {
            return;
        }
        // Set before the query, so a null cursor still counts as loaded and the table is not asked
        // again until clear.
        mLoaded = true;
        Cursor cursor = new AppDbProvider().query(MatchURI.LABELS, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Label label = new Label(cursor.getLong(cursor.getColumnIndex(LabelTable.Columns.ID)),
                        cursor.getString(cursor.getColumnIndex(LabelTable.Columns.NAME)), 0L);
                mCachedLabels.put(label.getId(), label);
            }
            cursor.close();
        }
    }
}
