/*
 * Extends ContactDataAdapter with one click listener that rows read back through
 * getOnItemClickListener; grouping and data come from the strategy and provider passed to the base
 * constructor.
 */
package im.yixin.b.qiye.module.work.email.view;

import android.content.Context;

import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.provider.IDataProvider;

/**
 * The contact search results under a mail's receiver field; a tapped row's contact goes to the
 * listener.
 */
public class EmaiSearchAdapter extends ContactDataAdapter {

    public interface OnItemClickListener {
        void onItemClickListener(Contact c);
    }

    /**
     * Set once in the constructor and may be null, in which case the search row ignores taps.
     */
    private final OnItemClickListener onItemClickListener;

    public EmaiSearchAdapter(Context context, ContactGroupStrategy groupStrategy, IDataProvider dataProvider,
                             OnItemClickListener onItemClickListener) {
        super(context, groupStrategy, dataProvider);
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }
}
