/*
 * Lists feed topics, either for browsing (scan mode) or for picking one to hand back to a caller.
 * onCreate reads the intent, binds mDataList to a RecyclerView adapter, then shows a loading
 * dialog and requests the topics. The reply arrives as action 2046 in onReceiveRemote, which fills
 * the list or shows an empty view that retries on click. In pick mode a cancel entry is put first,
 * the current topic (or the id -11 entry when no topic is set) is marked checked, and a click
 * returns RESULT_OK.
 */
package im.yixin.b.qiye.module.teamsns.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.teamsns.adapter.TopicItemAdapter;
import im.yixin.b.qiye.module.teamsns.model.TSTopic;
import im.yixin.b.qiye.module.teamsns.protocol.TeamsnsProtocol;
import im.yixin.b.qiye.module.teamsns.util.TeamsnsUtil;
import im.yixin.b.qiye.network.http.res.TSGetTopicListResInfo;
import im.yixin.b.qiye.network.http.trans.TSGetTopicListTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class TeamSnsTopicsActivity extends TActionBarActivity {

    public static final String TOPIC_BEAN = "topics";
    public static final String TOPICS_ID = "topics_id";
    public static final String PARAMS_IS_SCAN_MODE = "is_scan_mode";

    /**
     * Pick flow: topicsId is the caller's current topic, used to pre-check it.
     */
    public static void startForResult(Activity activity, int requestCode, long topicsId, boolean isScanMode) {
        Intent intent = new Intent(activity, TeamSnsTopicsActivity.class);
        intent.putExtra(TOPICS_ID, topicsId);
        intent.putExtra(PARAMS_IS_SCAN_MODE, isScanMode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * No TOPICS_ID extra is put here, so mCurrentTopicId stays -1.
     */
    public static void start(Context context, boolean isScanMode) {
        Intent intent = new Intent(context, TeamSnsTopicsActivity.class);
        intent.putExtra(PARAMS_IS_SCAN_MODE, isScanMode);
        context.startActivity(intent);
    }

    private View mEmptyView;
    private RecyclerView mListView;
    private TopicItemAdapter mAdapter;
    /**
     * -1 means no current topic.
     */
    private long mCurrentTopicId = -1;
    public boolean isScanMode = false;
    /**
     * The same instance is handed to the adapter, so it is cleared and refilled in place rather
     * than replaced.
     */
    private ArrayList<TSTopic> mDataList = new ArrayList<TSTopic>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teamsns_topics);
        // parseIntent must run before the request, because handleTopicsList relies on isScanMode
        // and mCurrentTopicId.
        parseIntent();
        initView();
        requestTopicList();
    }

    private void parseIntent() {
        mCurrentTopicId = getIntent().getLongExtra(TOPICS_ID, -1);
        isScanMode = getIntent().getBooleanExtra(PARAMS_IS_SCAN_MODE, false);
        setTitle(isScanMode ? R.string.teamsns_all_topic : R.string.teamsns_select_topic);
    }

    private void initView() {
        mEmptyView = findViewById(R.id.empty_view);
        mListView = (RecyclerView) findViewById(R.id.employee_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(layoutManager);
        mListView.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new TopicItemAdapter(this, mDataList);
        mListView.setAdapter(mAdapter);
        // 点击空白处重新请求
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestTopicList();
            }
        });
    }

    /**
     * A null item leaves the screen open. Otherwise the result is always RESULT_OK; choosing the
     * cancel entry returns an intent with no TOPIC_BEAN extra.
     */
    public void onListItemClick(int position, TSTopic item) {
        if (item == null) {
            return;
        }
        Intent intent = new Intent();
        if (!TSTopic.isCancelItem(item)) {  //列表选项
            intent.putExtra(TOPIC_BEAN, item);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void requestTopicList() {

        // Dismissed in onReceiveRemote when any 2046 reply arrives, whether it succeeded or not.
        LoadingDialog.show(this, AppState.getStringRes(R.string.auto_gen_stringid326));
        TeamsnsProtocol.getInstance().getFeedTopicsList();
    }


    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote == null) {
            return;
        }
        int what = remote.getAction();
        switch (what) {
            case 2046:
                LoadingDialog.dismiss();

                if (remote.getPayload() != null && remote.getPayload() instanceof TSGetTopicListTrans) {
                    TSGetTopicListTrans res = (TSGetTopicListTrans) remote.getPayload();
                    if (res.isSuccess() && res.getResData() instanceof TSGetTopicListResInfo) {
                        TSGetTopicListResInfo resdata = (TSGetTopicListResInfo) res.getResData();
                        this.handleTopicsList(resdata.getTopics());
                    } else {
                        // On failure the list keeps its previous contents and the empty view stays
                        // as it was.
                        ToastUtils.showToast(this, R.string.teamsns_topics_failed);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void handleTopicsList(List<TSTopic> data) {
        // An empty reply hides the list and shows the tap-to-retry view without touching
        // mDataList.
        if (TeamsnsUtil.listEmpty(data)) {
            mEmptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            if (!isScanMode) {
                // Inserts into the reply list itself, so that list must be mutable. This is the
                // entry onListItemClick turns into a result with no topic.
                data.add(0, TSTopic.createCancelItem());
            }

            // Runs before the copy into mDataList, so the checked flags reach the adapter's data.
            setSelectedTopic(data);

            mEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mDataList.clear();
            mDataList.addAll(data);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setSelectedTopic(List<TSTopic> data) {
        TSTopic topic = null;
        for (TSTopic item : data) {
            // Records the id -11 entry as the fallback to check. In pick mode the inserted item is
            // at index 0, so it is seen before any match.
            if (item.getId() == -11L) {
                topic = item;
            }

            // Stops at the first id match. Example: with mCurrentTopicId 5, the topic with id 5 is
            // checked and the loop ends.
            if (mCurrentTopicId == item.getId()) {
                item.isChecked = true;
                break;
            }
        }

        // 如果传进来的topicId是0，说明没有选择话题
        if (mCurrentTopicId <= 0 && topic != null) {
            topic.isChecked = true;
        }
    }
}
