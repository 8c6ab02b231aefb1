/*
 * Wraps a contact as a list row whose type is fixed at construction. It orders rows for sorting
 * and assigns each row to an index group by its display name.
 */
package im.yixin.b.qiye.module.contact.item;

import android.text.TextUtils;

import im.yixin.b.qiye.common.util.CollationUtil;
import im.yixin.b.qiye.module.contact.IContact;

/**
 * 正常联系人在列表中的数据对象
 */

public class ContactItem extends BaseContactItem implements Comparable<ContactItem> {
    private final IContact contact;
    private final int dataItemType;

    public ContactItem(IContact contact, int dataItemType) {
        this.contact = contact;
        this.dataItemType = dataItemType;
    }

    public IContact getContact() {
        return contact;
    }

    @Override
    public int getItemType() {
        return dataItemType;
    }

    @Override
    public int compareTo(ContactItem o) {
        // The base class's type comparison ranks first; sort values or names only break ties
        // within the same type.
        int cpType = compareType(o);
        if (cpType != 0) {
            return cpType;
        }

        // When both rows carry a contact, ascending sort value alone decides, e.g. 3 against 7
        // gives -1; names are compared only if either contact is null.
        if (getContact() != null && o.getContact() != null) {
            IContact contact1 = getContact();
            IContact contact2 = o.getContact();
            // The sort values are compared directly, so equal sort values give 0.
            return contact1.getSort() > contact2.getSort() ? 1
                    : (contact1.getSort() < contact2.getSort() ? -1 : 0);
        }

        return CollationUtil.compare(getCompare(), o.getCompare());
    }

    @Override
    public String belongsGroup() {
        // Rows without a contact go under "?"; a name with no collation group falls into "#".
        if (getContact() == null) {
            return "?";
        }
        String group = CollationUtil.findGroup(getCompare());
        return TextUtils.isEmpty(group) ? "#" : group;
    }

    private String getCompare() {
        IContact contact = getContact();
        return contact != null ? contact.getDisplayName() : null;
    }
}
