/*
 * Drives a tappable banner for important notices inside an activity. It reads two cached
 * preference strings, the creator names and a count hint, and shows the banner only when both are
 * non-empty. The owner must call init after construction, because init binds the two text views,
 * installs the click listener and fills the bar; onReceiveRemote re-runs init for three remote
 * action codes. A tap either opens a web page for the notices or, when no "bossnotice" app item
 * exists, wipes the cached strings and the notices table and then shows a dialog.
 */
package im.yixin.b.qiye.module.work.importantnotice;

import android.view.View;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.tracking.Events;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.dao.table.NoticesTableHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.b.qiye.module.work.model.AppItem;
import im.yixin.qiye.R;

public class IMPNoticeHolder implements View.OnClickListener {
    private TActionBarActivity context;
    /**
     * Root view of the banner; it is both the click target and the view that gets hidden or shown.
     */
    private View noticeRoot;
    private TextView content;
    private TextView countHint;

    public IMPNoticeHolder(TActionBarActivity context, View view) {
        this.context = context;
        this.noticeRoot= view;
    }

    /**
     * Each call re-binds the views and re-reads the preferences, which is how every refresh in
     * this class works.
     */
    public void init() {
        content = (TextView) noticeRoot.findViewById(R.id.imp_notice_bar_label);
        countHint = (TextView) noticeRoot.findViewById(R.id.imp_notice_bar_size);
        noticeRoot.setOnClickListener(this);
        setBarMsg();
    }

    private void setBarMsg() {
        String notices = FNPreferences.IMP_NOTICE_CREATORS.getString("");
        String countHintContent = FNPreferences.IMP_NOTICE_COUNT_HINT.getString("");

        // If either string is empty the whole bar is hidden, so creator names are never shown
        // without a count, or a count without names.
        if (StringUtils.isEmpty(notices) || StringUtils.isEmpty(countHintContent)) {
            noticeRoot.setVisibility(View.GONE);
        } else {
            noticeRoot.setVisibility(View.VISIBLE);
            content.setText(notices);
            countHint.setText(countHintContent);
        }
    }

    /**
     * These three action codes all get the same refresh; any other action is ignored.
     */
    public void onReceiveRemote(Remote remote) {
        // 以下几种动作都重新刷新通知栏
        if (remote.getAction() == 7006) {
            setNoticeContent();
            return;
        }

        if (remote.getAction() == 2048) {
            setNoticeContent();
            return;
        }

        if (remote.getAction() == 7007) {
            setNoticeContent();
        }
    }

    private void setNoticeContent() {
        init();
    }

    @Override
    public void onClick(View v) {
        // There is only something to open when an app item keyed "bossnotice" exists for the
        // current password.
        if (NoticeCache.hasImpNotice()) {
            openWeb();
        } else {
            // 删除通知的数据，而且更新显示的内容
            FNPreferences.IMP_NOTICE_CREATORS.put("");
            FNPreferences.IMP_NOTICE_COUNT_HINT.put("");
            noticeRoot.setVisibility(View.GONE);

            // 因为已经没有重要通知应用，所以数据都不需要
            NoticesTableHelper.deleteAll();

            // 弹出提示消息
            ConfirmDialog.show(context,
                    AppState.getStringRes(R.string.auto_gen_stringid392),
                    AppState.getStringRes(R.string.auto_gen_stringid393),
                    AppState.getStringRes(R.string.iknow),
                    false, null);
        }
    }

    /**
     * 打开重要通知的应用
     */
    private void openWeb() {
        // The event is tracked before the count check, so it is recorded even when the count is
        // zero and nothing opens.
        context.trackEvent(Events.EventType.EnterNotification, null);

        // With one stored notice its own URL opens directly; with more than one, the notice app's
        // URL opens; with zero, nothing opens.
        if (NoticeCache.getCount() == 1) {
            Notice notice = NoticesTableHelper.getTopNotic();

            if (notice != null) {
                CommonWebView.startApp(context, notice.getUrl());
            } else {
                // 计数为1，但是数据库中取不到通知消息，那就打开重要通知应用
                AppItem appItem = AppHelper.getAppItem(AppState.getPassword(), "bossnotice");
                if (appItem != null) {
                    CommonWebView.startApp(context, appItem.getUrl());
                }
            }

        } else if (NoticeCache.getCount() > 1) {
            AppItem appItem = AppHelper.getAppItem(AppState.getPassword(), "bossnotice");
            if (appItem != null) {
                CommonWebView.startApp(context, appItem.getUrl());
            }
        }
    }
}
