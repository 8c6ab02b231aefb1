/*
 * Shows a tip line without portraits. If the local extension contains "KEY_ROARMING_MSG_DIVIDOR",
 * it shows the recent-records string; otherwise it shows non-empty content.
 */
package im.yixin.b.qiye.module.session.message;

import android.text.TextUtils;
import android.widget.TextView;

import im.yixin.qiye.R;

/**
 * 消息提示项ViewHolder
 */
public class TipTextViewHolder extends MessageItemBase {
    protected TextView tipView;

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_tip_text;
    }

    @Override
    protected boolean isHeaderHidden() {
        return true;
    }

    @Override
    protected void initBodyViews() {
        tipView = (TextView) view.findViewById(R.id.tv_tip);
    }

    @Override
    protected void bindBody() {
        if (null != message.getLocalExtension() && message.getLocalExtension().containsKey("KEY_ROARMING_MSG_DIVIDOR")) {
            tipView.setText(R.string.recent_msg_records);
        } else if (!TextUtils.isEmpty(message.getContent())) {
            tipView.setText(message.getContent());
        }
    }
}
