/*
 * Renders a form message with a heading and the last entry of its form list. On tap it opens the
 * form's mobile URL once the app named by the attachment's app id is found available. The tap
 * hands an AppStatusChecker a listener that reports the app status and reacts to existing or
 * missing apps; a missing app with status none or invisible gets a confirm dialog, and other
 * statuses show nothing.
 */
package im.yixin.b.qiye.module.session.message;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.module.session.attachment.QuestionAttachment;
import im.yixin.qiye.module.session.helper.AppAideHelper;
import im.yixin.qiye.module.session.helper.AppAideHelper.AppStatus;
import im.yixin.qiye.module.session.helper.AppStatusChecker;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.qiye.R;

import java.util.List;

/**
 * 表单消息 ViewHolder
 */
public class QuestionMessageHolder extends MessageItemBase {
    private TextView headTitleText;

    private TextView formText;

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_question;
    }

    @Override
    protected int getRightBackgroundRes() {
        return R.drawable.file_transport_right;
    }

    @Override
    protected void initBodyViews() {
        headTitleText = (TextView) view.findViewById(R.id.head_title);
        // formText is bound to the time_text view.
        formText = (TextView) view.findViewById(R.id.time_text);
    }

    @Override
    protected void bindBody() {
        if (this.message == null || this.message.getAttachment() == null
                || !(this.message.getAttachment() instanceof QuestionAttachment)) {
            return;
        }
        QuestionAttachment attachment = (QuestionAttachment) this.message.getAttachment();
        // The head title is preferred; a null or empty one falls back to the plain title.
        String headFlag = TextUtils.isEmpty(attachment.getHeadTitle()) ? attachment.getTitle() : attachment.getHeadTitle();
        headTitleText.setText(headFlag);
        List<String> form = attachment.getForm();
        // Only the last form entry is shown, e.g. a form of ["a", "b", "c"] displays "c"; a null
        // or empty list hides the view.
        if (form != null && form.size() > 0) {
            formText.setVisibility(View.VISIBLE);
            formText.setText(form.get(form.size() - 1));
        } else {
            formText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onContentClick() {
        // Taps on messages without a QuestionAttachment do nothing.
        if (this.message == null || this.message.getAttachment() == null || !(this.message.getAttachment() instanceof QuestionAttachment)) {
            return;
        }
        final QuestionAttachment attachment = (QuestionAttachment) this.message.getAttachment();
        // Without a mobile URL there is nothing to open, so no status check runs.
        if (attachment == null || TextUtils.isEmpty(attachment.getMobileUrl())) {
            return;
        }
        // A new checker is stored in the inherited sessionHelper field on every tap.
        sessionHelper = new AppStatusChecker();
        sessionHelper.checkAndLoadApp(new AppStatusChecker.AppStatusListener() {
            @Override
            public AppStatus appStatus() {
                // The status is looked up by app id when the check runs, not at bind time.
                return AppAideHelper.getAppStatusByAppId(attachment.getAppId());
            }

            @Override
            public void onAppExist() {
                // Opens the same mobile URL checked above through CommonWebView.startApp.
                CommonWebView.startApp(context, attachment.getMobileUrl());
            }

            @Override
            public void onAppNotExist(AppStatus appStatus) {
                // Status none shows the app_unsale message and invisible shows open_in_pc, each in
                // a single-button confirm dialog.
                if (appStatus == AppStatus.none) {
                    ConfirmDialog.show(context, null, context.getString(R.string.app_unsale), context.getString(R.string.confirm2), true, null);
                } else if (appStatus == AppStatus.invisible) {
                    ConfirmDialog.show(context, null, context.getString(R.string.open_in_pc), context.getString(R.string.confirm2), true, null);
                }
            }
        }, context, position);
    }
}
