/*
 * Shows one task message: its content, its time with or without the year, and a description built
 * from the sender's cached name plus the text Helper gives for the operation code. Operation 8
 * replaces that description with a fixed string resource.
 */
package im.yixin.b.qiye.module.todo.adapter;

import android.widget.TextView;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.todo.Helper;
import im.yixin.b.qiye.module.todo.data.Message;
import im.yixin.qiye.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageViewHolder extends BaseViewHolder {
    private TextView mContentView;
    private TextView mTimeView;
    private TextView mDescTextView;

    @Override
    protected int getResId() {
        return R.layout.item_unread_task_message;
    }

    @Override
    protected void inflate() {
        mContentView = findView(R.id.content_view);
        mTimeView = findView(R.id.time_view);
        mDescTextView = findView(R.id.content_desc_text);
    }

    @Override
    protected void refresh(Object data) {
        Message message = (Message) data;
        // A null item returns early and leaves the views showing whatever they held before.
        if (message == null) {
            return;
        }
        mContentView.setText(message.getContent());
        // Times in the current year drop the year and show only month, day, hours and minutes;
        // older times keep the four-digit year in front.
        String pattern = DateUtils.isSameYear(message.getTime()) ? "MM/dd HH:mm" : "yyyy/MM/dd HH:mm";
        // A new SimpleDateFormat is created on each bind, using the default locale and time zone.
        mTimeView.setText(new SimpleDateFormat(pattern).format(new Date(message.getTime())));
        Contact contact = ContactsDataCache.getInstance().getContact(String.valueOf(message.getUserId()));
        // If the sender is not cached, only the operation text remains, with no name in front.
        mDescTextView.setText((contact != null ? contact.getName() : "") + Helper.getMessageContent(message.getOperate()));
        if (message.getOperate() == 8) {
            mDescTextView.setText(AppState.getStringRes(R.string.auto_gen_stringid819));
        }
    }
}
