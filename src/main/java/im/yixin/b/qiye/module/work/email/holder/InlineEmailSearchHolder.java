/*
 * Fills one row of a contact search list and passes the tapped contact to the adapter's listener.
 * inflate builds the row and keeps its three views, and refresh, which needs inflate to have run
 * first, copies the contact into them and sets the row's click listener.
 */
package im.yixin.b.qiye.module.work.email.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.viewholder.BaseContactViewHolder;
import im.yixin.b.qiye.module.work.email.view.EmaiSearchAdapter;
import im.yixin.qiye.R;

/**
 * A contact found while typing a mail receiver: avatar, name and mail address; a tap picks it.
 */
public class InlineEmailSearchHolder extends BaseContactViewHolder<ContactItem> {

    private HeadImageView head;
    private TextView name;
    private TextView email;

    @Override
    public View inflate(LayoutInflater inflater) {
        // With a null parent, the layout_ attributes on the layout's root element are dropped.
        View root = inflater.inflate(R.layout.item_inline_email_search, null);
        head = root.findViewById(R.id.inline_email_search_head);
        name = root.findViewById(R.id.inline_email_search_name);
        email = root.findViewById(R.id.inline_email_search_email);
        return root;
    }

    @Override
    public void refresh(final ContactDataAdapter adapter, int position, ContactItem item) {
        // Any other item kind returns here, so a reused row keeps the previous contact's text and
        // click listener.
        if (!(item.getContact() instanceof ContactsContact)) {
            return;
        }
        final Contact contact = ((ContactsContact) item.getContact()).getContact();
        head.setAccount(contact.getUserId());
        name.setText(contact.getName());
        email.setText(contact.getEmail());
        // Set again on every refresh, replacing the listener for the contact the row showed
        // before; contact is final so the anonymous class can capture it.
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing when the holder sits in another ContactDataAdapter or the
                // listener is null.
                if (adapter instanceof EmaiSearchAdapter
                        && ((EmaiSearchAdapter) adapter).getOnItemClickListener() != null) {
                    ((EmaiSearchAdapter) adapter).getOnItemClickListener().onItemClickListener(contact);
                }
            }
        });
    }
}
