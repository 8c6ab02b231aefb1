/*
 * Shows a blank screen that fetches a team feed through GetFeedHelper, opens
 * TeamSnsFeedDetailActivity with it, and finishes. It is started either with a full TSFeed plus
 * comment position data, or with only a feed id. getIntentData reads whichever form arrived, and
 * onCreate starts the fetch. The helper's callbacks then decide whether to open the detail screen,
 * report a deleted feed to the caller, or give up. Remote events are forwarded to the helper, and
 * the helper is destroyed with the activity.
 */
package im.yixin.b.qiye.module.teamsns.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import im.yixin.b.qiye.module.teamsns.util.GetFeedHelper;
import im.yixin.qiye.R;

public class TeamSnsDetailPreHandlerActivity extends TActionBarActivity {

    public static final String EXTRA_FEED = "feed";
    public static final String EXTRA_FEED_ID = "feed_id";
    public static final String IS_COMMENT = "isComment";
    public static final String COMMENT_ID = "comment_id";
    public static final String COMMENT_TIME = "comment_time";

    public static final void launch(Activity activity, TSFeed feed,
                                    boolean isComment, long commnetId, long commentTime) {
        // Nothing is started unless NetworkUtils2.checkNetworkBroken returns true, and a feed
        // whose id is zero or negative is dropped silently.
        if (NetworkUtils2.checkNetworkBroken(activity)) {
            if (feed.getId() <= 0) {
                return;
            }
            Intent activityIntent = new Intent();
            activityIntent.setClass(activity, TeamSnsDetailPreHandlerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(EXTRA_FEED, feed);
            bundle.putBoolean(IS_COMMENT, isComment);
            bundle.putLong(COMMENT_ID, commnetId);
            bundle.putLong(COMMENT_TIME, commentTime);

            activityIntent.putExtras(bundle);

            activity.startActivity(activityIntent);
        }

    }

    /**
     * Starts the screen with only a feed id, so the detail screen can open only once the fetch
     * returns a feed.
     */
    public static final void launch(Context context, long feedId) {
        if (NetworkUtils2.checkNetworkBroken(context)) {
            Intent activityIntent = new Intent();
            activityIntent.setClass(context, TeamSnsDetailPreHandlerActivity.class);
            activityIntent.putExtra(EXTRA_FEED_ID, feedId);
            context.startActivity(activityIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // An OK result carrying data is passed up to this screen's caller, and any result ends
        // this screen.
        if (resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.blank);
        getIntentData();
        // getFeedHelper is created by an instance field initializer, so it exists before onCreate
        // uses it.
        getFeedHelper.getFeed(feedId);
    }

    private TSFeed feed;

    private long feedId;

    private boolean isCommentClick = false;

    private long commentId;

    private long commentTime;

    private void getIntentData() {
        feed = (TSFeed) getIntent().getSerializableExtra(EXTRA_FEED);
        // Without a feed, the id defaults to -1 and the comment fields keep their defaults. With
        // one, the comment time defaults to Long.MAX_VALUE and the comment id to 0.
        if (feed == null) {
            feedId = getIntent().getLongExtra(EXTRA_FEED_ID, -1);
        } else {
            isCommentClick = getIntent().getBooleanExtra(IS_COMMENT, false);
            feedId = feed.getId();
            commentId = getIntent().getLongExtra(COMMENT_ID, 0);
            commentTime = getIntent().getLongExtra(COMMENT_TIME, Long.MAX_VALUE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getFeedHelper.destroy();
    }

    private void gotoDetailActivity(boolean isLoadLastRequestSuccess) {
        if (feed != null) {
            TeamSnsFeedDetailActivity.launch(this, isLoadLastRequestSuccess, feed,
                    isCommentClick, commentId, commentTime);
        }
    }

    private GetFeedHelper getFeedHelper = new GetFeedHelper(this) {

        @Override
        public void preProcess() {
        }

        @Override
        protected boolean onHaveBeenKickedOff() {
            // Returns false after closing the screen when no feed came with the intent, and true
            // when one did.
            if (feed == null) {
                ToastUtils.showToast(TeamSnsDetailPreHandlerActivity.this, R.string.teamsns_kick_off_get_feed);
                TeamSnsDetailPreHandlerActivity.this.finish();
                return false;
            }
            return true;
        }

        @Override
        protected void postProcess(boolean isLoadLastRequestSuccess, TSFeed feed) {
            // A null fetched feed keeps the one from the intent, so a screen launched with a feed
            // still opens its detail.
            if (feed != null) {
                TeamSnsDetailPreHandlerActivity.this.feed = feed;
            }

            gotoDetailActivity(isLoadLastRequestSuccess);

            TeamSnsDetailPreHandlerActivity.this.finish();

        }

        @Override
        protected void processTimeOut() {
            // On timeout detail opens with the load flag false; with no feed to show, this screen
            // finishes.
            gotoDetailActivity(false);
            if (feed == null) {
                TeamSnsDetailPreHandlerActivity.this.finish();
            }
        }


        @Override
        protected void onFeedHaveBeDeleted() {
            // Reports the deletion to the caller as RESULT_OK with an empty intent.
            Intent data = new Intent();
            setResult(RESULT_OK, data);

            TeamSnsDetailPreHandlerActivity.this.finish();
        }
    };

    @Override
    public void onReceiveRemote(Remote remote) {

        getFeedHelper.onReceiveRemote(remote);
    }
}
