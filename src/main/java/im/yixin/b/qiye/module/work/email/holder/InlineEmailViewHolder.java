package im.yixin.b.qiye.module.work.email.holder;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.viewholder.BaseContactViewHolder;
import im.yixin.b.qiye.module.work.email.Email;
import im.yixin.b.qiye.module.work.email.EmailItem;
import im.yixin.qiye.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One mail of the mail list: sender, subject, the start of the text and the date; a dot while it
 * is unread and a clip when it has attachments.
 */
public class InlineEmailViewHolder extends BaseContactViewHolder<ContactItem> {

    private TextView from;
    private TextView subject;
    private TextView content;
    private TextView time;
    private View unread;
    private View attach;

    @Override
    public View inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.item_inline_email, null);
        from = root.findViewById(R.id.inline_email_from);
        subject = root.findViewById(R.id.inline_email_subject);
        content = root.findViewById(R.id.inline_email_content);
        time = root.findViewById(R.id.inline_email_time);
        unread = root.findViewById(R.id.inline_email_unread);
        attach = root.findViewById(R.id.inline_email_attach);
        return root;
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, ContactItem item) {
        if (!(item.getContact() instanceof EmailItem)) {
            return;
        }
        Email email = ((EmailItem) item.getContact()).getEmail();
        from.setText(email.getFrom());
        subject.setText(plain(email.getSubject()));
        content.setText(plain(email.getContent()));
        time.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(new Date(email.getSentDate())));
        unread.setVisibility(email.getIsRead() == 0 ? View.VISIBLE : View.INVISIBLE);
        attach.setVisibility(email.getAttachment() > 0 ? View.VISIBLE : View.GONE);
    }

    /** Subject and body are kept HTML-encoded as sent: shown as their text, as the mail's page shows them. */
    private static String plain(String s) {
        return s == null ? null : Html.fromHtml(s).toString();
    }
}
