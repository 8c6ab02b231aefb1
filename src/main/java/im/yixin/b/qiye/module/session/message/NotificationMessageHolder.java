/*
 * Shows a team notification as a single label: the text comes from TeamNotifyFormatter for the
 * message and its session, passes through MoonUtil for expressions and @ tags, and the label is
 * made link-clickable. Subclasses can override getText to supply other text.
 */
package im.yixin.b.qiye.module.session.message;

import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import im.yixin.qiye.module.session.helper.TeamNotifyFormatter;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.qiye.R;

// 通知类型消息项
public class NotificationMessageHolder extends MessageItemBase {
    protected TextView notificationLabel;

    @Override
    protected void initBodyViews() {
        notificationLabel = (TextView) view.findViewById(R.id.message_item_notification_label);
    }

    @Override
    protected void bindBody() {
        showFormattedText(getText());
    }

    /**
     * Protected so subclasses can swap the text source while keeping the same formatting path.
     */
    protected String getText() {
        return TeamNotifyFormatter.getNotificationText(message, message.getSessionId());
    }

    private void showFormattedText(String text) {
        MoonUtil.identifyFaceExpressionAndATags(context, notificationLabel, text, 0);
        // LinkMovementMethod lets clickable spans in the label respond to taps.
        notificationLabel.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_notification;
    }

    @Override
    protected boolean isHeaderHidden() {
        return true;
    }
}
