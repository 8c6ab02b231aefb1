/*
 * A minimal IContact built from a fixed id and name. The real name repeats the display name, the
 * nick name is null, the type is CONTACT and the sort is 0.
 */
package im.yixin.b.qiye.module.contact.model;

import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.item.ItemTypes;

public class SpecialContact implements IContact {
    private String id;
    private String name;

    public SpecialContact(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String getContactId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public String getRealName() {
        return getDisplayName();
    }

    @Override
    public int getContactType() {
        return ItemTypes.CONTACT;
    }

    @Override
    public String getNickName() {
        // Callers that read nick names must handle null here.
        return null;
    }

    @Override
    public long getSort() {
        return 0;
    }
}
