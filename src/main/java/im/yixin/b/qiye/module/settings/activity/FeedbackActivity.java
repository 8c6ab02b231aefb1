/*
 * Feedback entry screen with a "my feedback" row that carries an unread red dot, and a button that
 * opens CreateFeedbackActivity. Tapping the row clears the unread flag, broadcasts remote
 * 3000/2060, and asks the server for the feedback page URL. The URL comes back as a remote with
 * action 2165 and opens in CommonWebView, while a 2060 remote re-reads the unread flag.
 */
package im.yixin.b.qiye.module.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.b.qiye.module.settings.logic.FeedbackUnreadManager;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.FeedbackUrlResInfo;
import im.yixin.b.qiye.network.http.trans.FeebackUrlTrans;
import im.yixin.qiye.R;

public class FeedbackActivity extends TActionBarActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    /**
     * Created in initViews before refreshRedDot runs, which needs its redDot view.
     */
    FeedbackItemHolder itemHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
    }

    private void initViews() {
        setTitle(R.string.feedback_title);
        itemHolder = new FeedbackActivity.FeedbackItemHolder(findViewById(R.id.item_my_feedback));
        itemHolder.setTitleText(this, R.string.my_feedback);

        TextView createButton = (TextView) findViewById(R.id.txt_create_feedback);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateFeedbackActivity.start(FeedbackActivity.this);
            }
        });
        refreshRedDot();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote == null) {
            return;
        }

        // Re-reads the unread flag from FeedbackUnreadManager, so the dot follows changes made
        // elsewhere.
        if (remote.getAction() == 2060) {
            refreshRedDot();
            return;
        }

        // Requires a successful trans with FeedbackUrlResInfo data; any other reply is dropped,
        // and an empty URL opens nothing.
        if (remote.getAction() == 2165
                && remote.getPayload() instanceof FeebackUrlTrans) {
            FeebackUrlTrans trans = (FeebackUrlTrans) remote.getPayload();
            if (!trans.isSuccess() || trans.getResData() == null || !(trans.getResData() instanceof FeedbackUrlResInfo)) {
                return;
            }
            FeedbackUrlResInfo result = (FeedbackUrlResInfo) trans.getResData();
            if (!TextUtils.isEmpty(result.getUrl())) {
                CommonWebView.startExcept(FeedbackActivity.this, result.getUrl());
            }

        }
    }

    /**
     * Only the "my feedback" row does anything. It is marked read before the URL query, so the dot
     * hides at once whether or not the query succeeds.
     */
    public synchronized void onNextClick(View v) {
        switch (v.getId()) {
            case R.id.item_my_feedback:
                markFeedbackRead();
                FNHttpClient.queryFeedbackUrl();
                break;
            default:
                break;
        }
    }

    private void refreshRedDot(){
        boolean readTag = FeedbackUnreadManager.getInstance().isUnread();
        itemHolder.redDot.setVisibility(readTag ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears the stored flag and hides the dot, then sends a remote with action 2060, the same
     * action onReceiveRemote handles.
     */
    private void markFeedbackRead(){
        FeedbackUnreadManager.getInstance().setUnread(false);
        itemHolder.redDot.setVisibility(View.GONE);
        RemoteUtils.sendRemote(3000, 2060);
    }

    /**
     * Binds the row's title, arrow and red dot. A click passes rootView, the view found by
     * R.id.item_my_feedback, to onNextClick, so its id selects that branch.
     */
    public class FeedbackItemHolder {
        public View rootView;
        public TextView titleView;
        public ImageView arrowIcon;
        public ImageView redDot;

        public FeedbackItemHolder(View view) {
            this.rootView = view;
            bindViews();
        }

        private void bindViews() {
            titleView = (TextView) rootView.findViewById(R.id.item_title);
            titleView.setTextColor(getResources().getColor(R.color.color_black_111111));
            arrowIcon = (ImageView) rootView.findViewById(R.id.iv_right);
            arrowIcon.setVisibility(View.VISIBLE);
            redDot = (ImageView) rootView.findViewById(R.id.img_red);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedbackActivity.this.onNextClick(rootView);
                }
            });
        }

        public void setTitleText(Context context, int resId) {
            titleView.setText(context.getResources().getString(resId));
        }

    }


}
