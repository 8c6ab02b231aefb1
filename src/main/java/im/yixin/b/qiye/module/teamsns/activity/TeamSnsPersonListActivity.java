/*
 * Shows one user's feed timeline on top of BaseTimelineActivity. The uid comes from the intent,
 * and the list header shows that user's avatar and name. Pull-down and pull-up ask TeamsnsProtocol
 * for that user's feeds, and the asynchronous reply comes back through onReceiveRemote as action
 * 2045. When the uid is the logged-in account, the page acts as the user's own home page: the more
 * menu is shown and opens the message box, cache loading is enabled, and the base action-bar
 * layout is kept. An empty result adds an empty-state footer, which removeFootView takes out
 * again.
 */
package im.yixin.b.qiye.module.teamsns.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.MenuItemCompat;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.b.qiye.module.teamsns.protocol.TeamsnsProtocol;
import im.yixin.b.qiye.module.teamsns.util.TeamsnsUtil;
import im.yixin.b.qiye.network.http.req.TSGetUserFeedListReqInfo;
import im.yixin.b.qiye.network.http.res.TSGetUserFeedListResInfo;
import im.yixin.b.qiye.network.http.trans.TSGetUserFeedListTrans;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.util.List;

public class TeamSnsPersonListActivity extends BaseTimelineActivity {

    public static final String UID_KEY = "uid";
    public static final String TITLE_NAME_KEY = "title_name";
    public static final String HEAD_IMAGE = "head_image";

    private HeadImageView mHeadImageView;
    private TextView mNameTextView;
    public long mUid;
    private boolean mIsMyHomePage = false;
    private HeadViewInfoClick mHeadViewInfoClick = new HeadViewInfoClick();
    private List<MenuItem> mItems;
    private View mEmptyView = null;

    public static void start(Context context, long uid) {
        Intent intent = new Intent();
        intent.setClass(context, TeamSnsPersonListActivity.class);
        intent.putExtra(UID_KEY, uid);
        context.startActivity(intent);
    }

    @Override
    protected void getCustomIntentData(Intent intent) {
        // A missing extra yields uid 0. installListHeadView, the menu and the requests all read
        // mUid, so it must be set here before they run.
        mUid = intent.getLongExtra(UID_KEY, 0l);
        // Decided once per launch; it drives the more-button visibility, the dialog and the
        // action-bar layout.
        mIsMyHomePage = TeamsnsUtil.equals(mUid, NimKit.getAccount());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.teamsns_personlist_menu, menu);
        // Replaces the menu item's default rendering with the custom view built below, so clicks
        // go to postView's listener rather than onOptionsItemSelected.
        initMoreMenu(menu.findItem(R.id.action_more));
        return super.onCreateOptionsMenu(menu);
    }

    private void initMoreMenu(MenuItem item) {
        View postView = LayoutInflater.from(this).inflate(R.layout.byx_teamsns_actionbar_btn, null);
        mActionMoreView = (ImageView) postView.findViewById(R.id.team_action_bar_image_view);

        // The cast assumes the image's parent in the inflated layout is a FrameLayout. The extra
        // 10dp right margin is added only when layout params are present.
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) mActionMoreView.getLayoutParams();
        if (null != fl) {
            fl.rightMargin += DensityUtils.dpToPx(10.0f);
            mActionMoreView.setLayoutParams(fl);
        }
        mActionMoreView.setBackgroundResource(R.drawable.actionbar_white_more_icon);
        MenuItemCompat.setActionView(item, postView);
        // The listener sits on the whole action view and does nothing for other users' pages,
        // where the image is also hidden.
        postView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsMyHomePage) {
                    final ActionSheetDialog dialog = new ActionSheetDialog(v.getContext());
                    dialog.setCancelable(true);
                    dialog.setTitle("");
                    dialog.addItem(getString(R.string.teamsns_msg_list), new ActionSheetDialog.ActionItemListener() {
                        @Override
                        public void onClick() {
                            openMessageBox(null);
                        }
                    });
                    // The cancel entry has an empty listener and performs no action of its own.
                    dialog.addItem(AppState.getStringRes(R.string.cancel), new ActionSheetDialog.ActionItemListener() {
                        @Override
                        public void onClick() {

                        }
                    });
                    dialog.show();
                }
            }
        });
        // Visible only on the user's own home page.
        mActionMoreView.setVisibility(mIsMyHomePage ? View.VISIBLE : View.GONE);
    }


    @Override
    protected void installListHeadView() {
        // Inflated without a parent and attached as a list header further down. mActionBarMask and
        // mHeaderContent are inherited fields that must be filled here.
        mHeadView = LayoutInflater.from(this).inflate(R.layout.view_teamsns_home_list_header, null, false);

        mHeadImageView = (HeadImageView) mHeadView.findViewById(R.id.imageViewHead);
        mNameTextView = (TextView) mHeadView.findViewById(R.id.nameTextView);
        ImageView imageViewBackground = (ImageView) mHeadView.findViewById(R.id.imageViewBackground);
        mActionBarMask = mHeadView.findViewById(R.id.actionbar_mask);
        mHeaderContent = mHeadView.findViewById(R.id.feedListViewHeader);

        // The avatar is looked up by the uid as a decimal string.
        mHeadImageView.loadAccount(String.valueOf(mUid));
        imageViewBackground.setImageResource(R.drawable.byx_teamsns_headview_bg);
        mNameTextView.setText(TeamsnsUtil.getUserName(mUid));

        mListView.getRefreshableView().addHeaderView(mHeadView);

        // Both the name and the avatar open the same profile card.
        mNameTextView.setOnClickListener(mHeadViewInfoClick);
        mHeadImageView.setOnClickListener(mHeadViewInfoClick);
    }


    /**
     * Uses the same comparison as mIsMyHomePage, but recomputes it from mUid on each call.
     */
    @Override
    public boolean shouldLoadCache() {
        return TeamsnsUtil.equals(mUid, NimKit.getAccount());
    }

    @Override
    public boolean isMainPage() {
        return false;
    }

    @Override
    protected void adjustCustomView(View customView) {
        if (mIsMyHomePage) {
            super.adjustCustomView(customView);
        } else {
            // For other users' pages, the custom view is wrap_content wide and full height, with a
            // 150 raw-pixel right margin (not converted from dp).
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 150, 0);

            mActionBar.setCustomView(customView, layoutParams);
        }
    }

    @Override
    protected String doRequestOnPullUp(long more_feed_switch) {
        TeamsnsProtocol.getInstance().getUserFeedList(mUid, more_feed_switch);
        return "";
    }

    @Override
    protected String doRequestOnPullDown(boolean isSilent) {
         // Time 0 asks for the first page. The reply is then handled as a refresh, because
         // reqdata.getTime() != 0 evaluates to false.
         TeamsnsProtocol.getInstance().getUserFeedList(mUid, 0);
        return "";
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // The base class sees every remote first; only action 2045 is handled here.
        super.onReceiveRemote(remote);
        switch (remote.getAction()) {
            case 2045:
                // The refresh indicator is stopped for every 2045 reply, including failures and
                // replies for other users.
                stopRefresh();
                if (remote.getPayload() != null && remote.getPayload() instanceof TSGetUserFeedListTrans) {
                    TSGetUserFeedListTrans res = (TSGetUserFeedListTrans) remote.getPayload();
                    if (res.isSuccess() && res.getResData() instanceof TSGetUserFeedListResInfo && res.getReqData() instanceof TSGetUserFeedListReqInfo) {
                        TSGetUserFeedListResInfo resdata = (TSGetUserFeedListResInfo) res.getResData();
                        TSGetUserFeedListReqInfo reqdata = (TSGetUserFeedListReqInfo) res.getReqData();
                        // Replies requested for a different uid are dropped silently, with no
                        // toast.
                        if (reqdata.getUid() == mUid) {
                            // Example: a pull-down sent time 0, so this passes false (replace). A
                            // pull-up sent with cursor 123 passes true (append).
                            this.handleFeedListBack(resdata.getFeeds(), reqdata.getTime() != 0);
                        }
                    } else {
                        // Reached when the transaction failed or its request/response types do not
                        // match.
                        ToastUtils.showToast(this, R.string.download_picture_fail);
                    }
                }
                break;
        }
    }

    @Override
    protected void changeToBlankView() {
        // The null check keeps the footer from being added twice. It also hides the load-more
        // footer only on the first call.
        if (mEmptyView == null) {
            mEmptyView = LayoutInflater.from(this).inflate(R.layout.worksns_home_list_empty_view, null);
            mListView.getRefreshableView().addFooterView(mEmptyView);
            if (null != mFootView && mFootView.getVisibility() == View.VISIBLE) {
                mFootView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void removeFootView() {
        // Nulling the field lets the next changeToBlankView inflate and add a fresh empty view.
        if (mEmptyView != null) {
            mListView.getRefreshableView().removeFooterView(mEmptyView);
            mEmptyView = null;
        }
    }

    private final class HeadViewInfoClick implements View.OnClickListener {
        @Override
        public void onClick(View sender) {
            // Opens the profile card of this page's uid, not the logged-in user's.
            ProfileCardActivity.start(TeamSnsPersonListActivity.this, mUid + "");
        }
    }

    private void openPostPage() {
        TeamsnsPostActivity.start(this);
    }
}
