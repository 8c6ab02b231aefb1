/*
 * Fetches one feed by id and turns the asynchronous reply into an outcome for the subclass.
 * getFeed only sends the request through TeamsnsProtocol, and the caller must forward each Remote
 * it receives to onReceiveRemote. That method ignores everything except action 2033 with a
 * TSGetFeedTrans payload, and ignores all replies once the activity is destroyed or finishing. A
 * matching reply dismisses the LoadingDialog, then either calls postProcess or shows a
 * deleted-feed dialog whose confirm button calls onFeedHaveBeDeleted.
 */
package im.yixin.b.qiye.module.teamsns.util;

import android.app.Activity;
import android.view.View;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import im.yixin.b.qiye.module.teamsns.protocol.TeamsnsProtocol;
import im.yixin.b.qiye.network.http.res.TSGetFeedResInfo;
import im.yixin.b.qiye.network.http.trans.TSGetFeedTrans;
import im.yixin.qiye.R;

/**
 * 通过feedId获取feed对象  功能辅助类
 */
public abstract class GetFeedHelper {

    private Activity activity;
    private String loadFeedKey;
    private static final int TIME_OUT = 7000;

    public GetFeedHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 被踢下线
     */
    protected abstract boolean onHaveBeenKickedOff();

    /**
     * 处理成功获取到的feed
     */
    protected abstract void postProcess(boolean success, TSFeed feed);

    /**
     * 处理加载超时
     */
    protected abstract void processTimeOut();

    /**
     * loading框处理
     */
    protected void preProcess() {

    }

    /**
     * feed已经被删除的处理
     */
    protected abstract void onFeedHaveBeDeleted();

    /**
     * feed已经被删除
     */
    private void alertHasDelete() {
        // onFeedHaveBeDeleted runs only when the user taps the dialog's confirm button, not when
        // the dialog appears.
        ConfirmDialog.show(activity, activity.getString(R.string.teamsns_feed_dialog_title), activity.getString(R.string.teamsns_feed_have_deleted), activity
                .getString(R.string.confirm), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFeedHaveBeDeleted();
            }
        });
    }

    /**
     * TActionBarActivity supplies its own destroyed check; any other activity counts as gone once
     * it is finishing.
     */
    private boolean isDestroyedCompatible() {
        if (activity instanceof TActionBarActivity) {
            return ((TActionBarActivity) activity).isDestroyedCompatible();
        } else {
            return activity.isFinishing();
        }
    }

    public void getFeed(long feedId) {
        // 根据feedid 获取feed内容
        TeamsnsProtocol.getInstance().getFeedDetail(feedId);
    }

    /**
     * 注册的监听器在上层调用,传递进来
     */
    public void onReceiveRemote(Remote remote) {
        if (remote == null) {
            return;
        }

        // Keeps callbacks and dialogs off an activity that is already going away.
        if (isDestroyedCompatible()) {
            return;
        }

        if (remote.getAction() == 2033) {
            if (remote.getPayload() == null || !(remote.getPayload() instanceof TSGetFeedTrans)) {
                return;
            }
            // Dismissed only after the payload type is confirmed, so a 2033 remote without a
            // TSGetFeedTrans payload leaves the loading dialog showing.
            LoadingDialog.dismiss();
            TSGetFeedTrans feedTrans = (TSGetFeedTrans) remote.getPayload();

            // A failed transaction or a null feed reports failure to postProcess. A successful one
            // with missing response data counts as deleted.
            if (feedTrans.isSuccess()) { //交互成功

                if (feedTrans.getResData() == null || !(feedTrans.getResData() instanceof TSGetFeedResInfo)) {
                    // 弹出提示
                    alertHasDelete();
                } else {
                    TSFeed feed = ((TSGetFeedResInfo) feedTrans.getResData()).getFeed();
                    if (feed != null) {
                        // A feed marked VALID_FLAG_DELETE is handled as deleted instead of being
                        // passed to postProcess.
                        if (feed.getValidFlag() == TSFeed.VALID_FLAG_DELETE) {
                            alertHasDelete();
                        } else {
                            postProcess(true, feed);
                        }
                    } else {
                        postProcess(false, null);
                    }
                }
            } else {
                postProcess(false, null);
            }


        }
    }

    public void destroy() {
    }



}
