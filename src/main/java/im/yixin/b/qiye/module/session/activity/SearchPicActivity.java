/*
 * Lists the image messages of one session in a grid, grouped by month with the newest first, and
 * opens an image viewer when a cell is tapped. start packs the session id and type into intent
 * extras, and onCreate reads them back. onCreate then builds a PicGroupAdapter over the shared
 * items list, runs the first query and registers a revoke observer. Every revoke notification
 * reruns the whole query, which sorts by time, rebuilds items with month labels, numbers each
 * label through dateGroupIndex and then notifies the adapter. The observer is removed in
 * onDestroy, matching the registration in onCreate.
 */
package im.yixin.b.qiye.module.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.Logger;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.session.adapter.PicGroupAdapter;
import im.yixin.qiye.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * 查看图片Activity
 */
public class SearchPicActivity extends TActionBarActivity implements AdapterView.OnItemClickListener {

    private SessionTypeEnum sessionType;
    private String sessionId;

    public static void start(Context context, String sessionId, SessionTypeEnum sessionType) {
        Intent intent = new Intent(context, SearchPicActivity.class);
        intent.putExtra("EXTRA_ID", sessionId);
        // The enum is stored as its int value and turned back with typeOfValue in onCreate; if the
        // extra is missing, the read falls back to 0.
        intent.putExtra("EXTRA_TYPE", sessionType.getValue());
        context.startActivity(intent);
    }

    private GridView gridView;
    private View emptyView;
    private BaseAdapter adapter;
    /**
     * Refilled in place rather than reassigned on every load, so the adapter built over it only
     * needs notifyDataSetChanged to show new contents.
     */
    private List<PicGroupAdapter.PicGroupItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.search_pic_layout);
        sessionId = getIntent().getStringExtra("EXTRA_ID");

        int typeInt = getIntent().getIntExtra("EXTRA_TYPE", 0);
        sessionType = SessionTypeEnum.typeOfValue(typeInt);

        gridView = (GridView) findView(R.id.my_gridview);
        gridView.setOnItemClickListener(this);

        emptyView = findView(R.id.empty_view);

        // Must exist before loadImageMessages runs, because the query callback calls
        // adapter.notifyDataSetChanged.
        adapter = new PicGroupAdapter(this, items, gridView);

        gridView.setAdapter(adapter);

        loadImageMessages();

        // Paired with the unregister call in onDestroy; without it the observer would outlive the
        // activity.
        observeRevokeMessage2(true);
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }


    /**
     * Ignores the notification contents and reloads the full image list, so the grid matches the
     * session's image messages after any revoke.
     */
    Observer<RevokeMsgNotification> revokeObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification messages) {
            loadImageMessages();
        }
    };

    /**
     * true adds the observer and false removes it; removal works only because the same
     * revokeObserver instance is passed both times.
     */
    private void observeRevokeMessage2(boolean register) {
        NIMClient.getService(MsgServiceObserve.class)
                .observeRevokeMessage(revokeObserver, register);
    }

    @Override
    protected void onDestroy() {
        observeRevokeMessage2(false);
        super.onDestroy();
    }

    // 按月分组的标签，当月显示为"本月"
    private static String getDateToString(long time) {
        // Comparison is on formatted text in the default time zone, so a time matches only when
        // both year and month equal the current ones; any such time gets the current-month label,
        // others keep the year-month text.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
        String date = format.format(new Date(time));
        long now = System.currentTimeMillis();
        if (date.equals(format.format(new Date(now)))) {
            date = "本月";
        }
        return date;
    }

    private void loadImageMessages() {
        // Empty anchor message for this session with time 0; together with the Integer.MAX_VALUE
        // limit, the caller sets no cap on the result count.
        IMMessage anchor = MessageBuilder.createEmptyMessage(sessionId, sessionType, 0);
        NIMClient.getService(MsgService.class).queryMessageListByType(MsgTypeEnum.image,
                anchor, Integer.MAX_VALUE).setCallback(new RequestCallback<List<IMMessage>>() {


            @Override
            public void onSuccess(List<IMMessage> imMessages) {
                // A null result is replaced by an empty list so the sort and loop still run; items
                // then end up cleared and the adapter notified, removing stale cells.
                if (imMessages == null || imMessages.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    if (imMessages == null) {
                        imMessages = new ArrayList<>();
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                // Sorts newest first: times 100, 300, 200 come out as 300, 200, 100. Equal times
                // return 0, and since Collections.sort is stable they keep their query order.
                Collections.sort(imMessages, new Comparator<IMMessage>() {
                    @Override
                    public int compare(IMMessage lhs, IMMessage rhs) {
                        if (lhs.getTime() > rhs.getTime()) {
                            return -1;
                        } else if (lhs.getTime() < rhs.getTime()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });

                items.clear();
                for (IMMessage m : imMessages) {
                    // Each message gets the month label of its own timestamp, so consecutive items
                    // share a label within one month.
                    items.add(new PicGroupAdapter.PicGroupItem(getDateToString(m.getTime()), m));
                }
                // Each label not yet in dateGroupIndex gets the next unused index in first-seen
                // order, so among labels first seen in the same load newer months get lower
                // numbers. Labels already stored from an earlier load keep their stored index.
                groupIndex = dateGroupIndex.size() + 1;
                // Trace: first load with labels A, B, B, C and an empty map starts at 1, giving
                // A=1, B=2, C=3. A later load adding a newer month D starts at 4, so D=4 while A,
                // B and C keep 1, 2 and 3.
                ListIterator<PicGroupAdapter.PicGroupItem> iter = items.listIterator();
                while (iter.hasNext()) {
                    PicGroupAdapter.PicGroupItem item = iter.next();
                    if (!dateGroupIndex.containsKey(item.label)) {
                        item.index = groupIndex;
                        dateGroupIndex.put(item.label, item.index);
                        groupIndex++;
                    } else {
                        item.index = dateGroupIndex.get(item.label);
                    }
                }
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onFailed(int code) {
                // Failure and exception are only logged; items, the grid and the empty view keep
                // their previous state.
                Logger.e("SearchPicActivity", "query msg by type failed, code:" + code);
            }

            @Override
            public void onException(Throwable exception) {
                Logger.e("SearchPicActivity", "query msg by type exception: " + exception);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 点击查看
        PicGroupAdapter.PicGroupItem item = items.get(position);
        // position indexes straight into items, the same list the adapter was built with, so both
        // must stay in step.
        ExplorerIMImageActivity.launchWithRect(this, item.message, null, false);
    }

    /**
     * Per-instance map that keeps label numbers across reloads of this activity; groupIndex below
     * is static and shared across instances, but each load resets it from this map's size.
     */
    private Map<String, Integer> dateGroupIndex = new HashMap<>();
    private static int groupIndex = 1;
}
