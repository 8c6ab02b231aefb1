/*
 * Renders an attendance tip as a transparent, unpadded card titled from its AppAideTipAttachment,
 * with the file-transport drawable as the outgoing background. On tap, an AppStatusChecker looks
 * up the attachment's app id. If the app exists, the attendance screen starts; for status none or
 * invisible, a one-button confirm dialog is shown instead.
 */
package im.yixin.b.qiye.module.session.message;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.module.attendance.AttendanceActivity;
import im.yixin.b.qiye.module.session.attachment.AppAideTipAttachment;
import im.yixin.qiye.module.session.helper.AppAideHelper;
import im.yixin.qiye.module.session.helper.AppStatusChecker;
import im.yixin.qiye.R;

public class AttendanceViewHolder extends MessageItemBase {

    private TextView titleTextView;

    @Override
    protected void initBodyViews() {
        titleTextView = (TextView) view.findViewById(R.id.title_text);
    }

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_attendance;
    }

    @Override
    protected void onContentClick() {
        // Click and bind both check the attachment type, so a message with another attachment
        // ignores taps and leaves the title text untouched.
        if (null != message && null != message.getAttachment() && message.getAttachment() instanceof AppAideTipAttachment) {
            final AppAideTipAttachment attachment = (AppAideTipAttachment) message.getAttachment();
            sessionHelper = new AppStatusChecker();
            sessionHelper.checkAndLoadApp(new AppStatusChecker.AppStatusListener() {
                @Override
                public AppAideHelper.AppStatus appStatus() {
                    return AppAideHelper.getAppStatusByAppId(attachment.getAppId());
                }

                @Override
                public void onAppExist() {
                    // Starting the attendance screen needs an Activity; with any other context the
                    // tap does nothing even when the app exists.
                    if (context instanceof Activity) {
                        AttendanceActivity.start((Activity) context);
                    }
                }

                @Override
                public void onAppNotExist(AppAideHelper.AppStatus appStatus) {
                    if (appStatus == AppAideHelper.AppStatus.none) {
                        ConfirmDialog.show(context, null, context.getString(R.string.app_unsale), context.getString(R.string.confirm2), true, null);
                    } else if (appStatus == AppAideHelper.AppStatus.invisible) {
                        ConfirmDialog.show(context, null, context.getString(R.string.open_in_pc), context.getString(R.string.confirm2), true, null);
                    }
                }
            }, context, position);
        }
    }

    @Override
    protected void bindBody() {
        // Done before the type check, so every message bound here loses the bubble background and
        // padding.
        contentContainer.setBackgroundColor(Color.TRANSPARENT);
        removeContentPadding();
        if (null != message && null != message.getAttachment() && message.getAttachment() instanceof AppAideTipAttachment) {
            AppAideTipAttachment attachment = (AppAideTipAttachment) message.getAttachment();
            titleTextView.setText(attachment.getTitle());
        }
    }

    @Override
    protected int getRightBackgroundRes() {
        return R.drawable.file_transport_right;
    }

}
