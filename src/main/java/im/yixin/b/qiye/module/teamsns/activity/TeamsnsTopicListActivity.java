/*
 * Shows the feed timeline of one topic on top of the shared timeline screen in
 * BaseTimelineActivity. getCustomIntentData reads the topic id and name, or a whole TSTopic, from
 * the launching Intent, and installListHeadView puts the topic name into a list header. Pull-down
 * asks TeamsnsProtocol for page 0 and pull-up asks for the given page, both filtered by mTopicId.
 * Replies come back through onReceiveRemote as action 2032 and go to handleFeedListBack. An
 * empty-state footer is added and removed on the base class's request. An action-bar post button,
 * shown only when the Intent asks for it, opens the post screen for the topic object.
 */
package im.yixin.b.qiye.module.teamsns.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.MenuItemCompat;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.module.teamsns.model.TSTopic;
import im.yixin.b.qiye.module.teamsns.protocol.TeamsnsProtocol;
import im.yixin.b.qiye.network.http.req.TSGetFeedListReqInfo;
import im.yixin.b.qiye.network.http.res.TSGetFeedListResInfo;
import im.yixin.b.qiye.network.http.trans.TSGetFeedListTrans;
import im.yixin.qiye.R;

/**
 * 组工圈话题列表
 */
public class TeamsnsTopicListActivity extends BaseTimelineActivity {

    /**
     * Intent extra keys; both start overloads write them and getCustomIntentData reads them back
     * under the same names.
     */
    public final static String TOPIC_NAME_KEY = "topic_name";
    public final static String TOPIC_ID_KEY = "topic_id";
    public final static String TOPIC_BEAN = "topic_bean";
    public static final String POST_MENU_SHOW = "post_menu_show";
    private String mTopicName;
    private TextView mTopicNameText;
    /**
     * Stays 0 when neither an id extra nor a topic object is supplied, and is then sent as the
     * topic filter of every feed request.
     */
    private long mTopicId;
    private View mEmptyView = null;
    /**
     * Non-null only when launched through the TSTopic overload; the post button's click handler
     * does nothing while it is null.
     */
    private TSTopic mTopicBean;
    private boolean isShowPost = false;
    /**
     * Passes only id and name, so mTopicBean stays null and a tap on the post button is ignored
     * even when the button is shown.
     */
    public static void start(Context context, long topicId, String topicName,
                             boolean isUserCreate) {
        Intent intent = new Intent();
        intent.setClass(context, TeamsnsTopicListActivity.class);
        intent.putExtra(TOPIC_NAME_KEY, topicName);
        intent.putExtra(TOPIC_ID_KEY, topicId);
        intent.putExtra(POST_MENU_SHOW, isUserCreate);
        context.startActivity(intent);
    }
    /**
     * The topic travels as a Serializable extra; getCustomIntentData then takes both name and id
     * from it, overriding the plain extras.
     */
    public static void start(Context context, TSTopic topicBean,
                             boolean isUserCreate) {
        Intent intent = new Intent();
        intent.setClass(context, TeamsnsTopicListActivity.class);
        intent.putExtra(TOPIC_BEAN, topicBean);
        intent.putExtra(POST_MENU_SHOW, isUserCreate);
        context.startActivity(intent);
    }

    @Override
    protected void getCustomIntentData(Intent intent) {
        if (intent == null) {
            return;
        }
        mTopicName = intent.getStringExtra(TOPIC_NAME_KEY);
        mTopicId = intent.getLongExtra(TOPIC_ID_KEY, 0);
        isShowPost = intent.getBooleanExtra(POST_MENU_SHOW, false);
        // A failing cast or a null topic object throws inside this block; the exception is caught,
        // so the name and id read from the plain extras above are kept.
        try {
            if (intent.hasExtra(TOPIC_BEAN)) {
                mTopicBean = (TSTopic) intent.getSerializableExtra(TOPIC_BEAN);
                mTopicName = mTopicBean.getName();
                mTopicId=mTopicBean.getId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void installListHeadView() {
        // The header text is set once at the end of this method, so mTopicName must already have
        // been read from the Intent when this runs.
        mHeadView = LayoutInflater.from(this).inflate(R.layout.view_teamsns_topic_list_header, null, false);
        mTopicNameText = (TextView) mHeadView.findViewById(R.id.topic_name_text);
        ImageView backgroundView = (ImageView) mHeadView.findViewById(R.id.imageViewBackground);
        backgroundView.setImageResource(R.drawable.byx_worksns_topic_head);
        mActionBarMask = mHeadView.findViewById(R.id.actionbar_mask);

        mHeaderContent = mHeadView.findViewById(R.id.feedListViewHeader);

        mListView.getRefreshableView().addHeaderView(mHeadView);
        mTopicNameText.setText(mTopicName);
    }

    @Override
    protected void adjustCustomView(View view) {
        ActionBar.LayoutParams lp;
        lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
        // Right margin of 150 pixels on the custom action-bar view, leaving room for the menu
        // items on its right.
        lp.setMargins(0, 0, 150, 0);
        mActionBar.setCustomView(view, lp);
    }

    /**
     * 分页
     */
    @Override
    protected String doRequestOnPullUp(long pageNum) {
        // The request is asynchronous; the page arrives later in onReceiveRemote under action
        // 2032.
        TeamsnsProtocol.getInstance().requestFeedList(pageNum, mTopicId, false);
        return "";
    }

    /**
     * 刷新
     *
     * @param needRefresh 是否需要强制刷新
     */
    @Override
    protected String doRequestOnPullDown(boolean needRefresh) {
        // Always page 0, forwarding whether the base class wants a forced refresh.
        TeamsnsProtocol.getInstance().requestFeedList(0, mTopicId, needRefresh);
        return "";
    }

    @Override
    protected void changeToBlankView() {
        // The null check makes repeated calls add the empty footer only once. When the footer is
        // first added, a visible mFootView is hidden so the two footers don't show together.
        if (mEmptyView == null) {
            mEmptyView =  LayoutInflater.from(this).inflate(
                    R.layout.worksns_home_list_empty_view, null);
            TextView tipsTv = (TextView) mEmptyView.findViewById(R.id.headview_empty_tips);
            tipsTv.setText(R.string.teamsns_topic_empty_tips);
            mListView.getRefreshableView().addFooterView(mEmptyView);
            if (mFootView != null && mFootView.getVisibility() == View.VISIBLE){
                mFootView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void removeFootView() {
        // Clearing the reference lets the next changeToBlankView inflate and attach a fresh empty
        // view.
        if (mEmptyView != null) {
            mListView.getRefreshableView().removeFooterView(mEmptyView);
            mEmptyView = null;
        }
    }

    @Override
    public void onReceiveRemote(final Remote r) {
        super.onReceiveRemote(r);
        if (r == null) {
            return;
        }
        switch (r.getAction()) {
            // 获取动态列表
            case 2032:
                // Refresh state ends on every action-2032 reply, whether it succeeded or not.
                stopRefresh();
                if (r.getPayload() != null && r.getPayload() instanceof TSGetFeedListTrans) {
                    TSGetFeedListTrans trans = (TSGetFeedListTrans) r.getPayload();
                    if (trans.isSuccess() && trans.getResData() instanceof TSGetFeedListResInfo &&
                            trans.getReqData() instanceof TSGetFeedListReqInfo) {
                        TSGetFeedListResInfo resData = (TSGetFeedListResInfo) trans.getResData();
                        TSGetFeedListReqInfo reqData = (TSGetFeedListReqInfo)trans.getReqData();
                        // Only replies to a topic request (topic id > 0) are used. The second
                        // argument is true when the request carried a nonzero time.
                        if(reqData.getTopicId() > 0){
                            handleFeedListBack(resData.getFeeds(), reqData.getTime()!=0);
                        }
                    } else {

                        // Reached when the reply failed or its request or response data has an
                        // unexpected type.
                        ToastUtils.showToast(this, R.string.download_picture_fail);
                    }
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.teamsns_menu, menu);
        MenuItem postMenu = menu.findItem(R.id.action_post);
        initPostMenu(postMenu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Replaces the menu item's default view with a custom image button. Its visibility follows
     * isShowPost, the flag passed to start.
     */
    private void initPostMenu(MenuItem item) {
        View teamsnPostView = LayoutInflater.from(this).inflate(R.layout.byx_teamsns_actionbar_btn, null);
        mActionPostView = (ImageView) teamsnPostView.findViewById(R.id.team_action_bar_image_view);
        mActionPostView.setBackgroundResource(R.drawable.byx_teamsns_post_white);
        MenuItemCompat.setActionView(item, teamsnPostView);
        mActionPostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTopicBean != null) {
                    TeamsnsPostActivity.start(TeamsnsTopicListActivity.this, mTopicBean);
                }
            }
        });
        mActionPostView.setVisibility(isShowPost ? View.VISIBLE : View.GONE);

    }

    /**
     * 是否显示独自的页面
     */
    @Override
    public boolean isMainPage() {
        // Returning false makes DetailCommentViewHolder.userInfoClick route to the profile card
        // here, because this screen is not a TeamSnsPersonListActivity.
        return false;
    }
    /**
     * 不读取缓存数据
     */
    @Override
    public boolean shouldLoadCache() {
        // Every open starts from the network instead of cached feeds.
        return false;
    }
}
