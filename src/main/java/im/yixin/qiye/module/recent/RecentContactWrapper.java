/*
 * Adapts an SDK RecentContact to the IContact interface so a recent session can be used where a
 * contact is expected. The id comes straight from the wrapped session, and the display and real
 * names are both looked up by id and session type; nickname and sort have fixed values.
 */
package im.yixin.qiye.module.recent;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.app.qiye.session.SessionNames;

public class RecentContactWrapper implements IContact {
    private RecentContact contact;

    public RecentContactWrapper(RecentContact contact) {
        this.contact = contact;
    }

    @Override
    public String getContactId() {
        return contact.getContactId();
    }

    @Override
    public int getContactType() {
        // Team sessions map to 2; P2P and any other session type fall back to 1.
        if (contact.getSessionType() == SessionTypeEnum.Team) {
            return 2;
        } else if (contact.getSessionType() == SessionTypeEnum.P2P) {
            return 1;
        }
        return 1;
    }

    @Override
    public String getDisplayName() {
        SessionTypeEnum sessionType = contact.getSessionType();
        String name = SessionNames.getSessionDisplayName(getContactId(), sessionType);
        return name;
    }

    @Override
    public String getRealName() {
        return getDisplayName();
    }

    public RecentContact getRecentContact() {
        return contact;
    }

    @Override
    public String getNickName() {
        return null;
    }

    @Override
    public long getSort() {
        return 0;
    }
}
