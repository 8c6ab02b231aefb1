package im.yixin.b.qiye.module.recent;

import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ItemTypes;

/**
 * A recent session as an item of a contact list.
 */
public class RecentContactItem extends BaseContactItem {
    private final RecentSession session;

    public RecentContactItem(RecentSession session) {
        this.session = session;
    }

    public RecentSession getSession() {
        return session;
    }

    @Override
    public int getItemType() {
        return ItemTypes.RECENT_CONTACT;
    }

    @Override
    public String belongsGroup() {
        return null;
    }
}
