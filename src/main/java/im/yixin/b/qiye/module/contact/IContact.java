/*
 * Serializable contract for list entries (contacts, teams, team members, recent chats), with
 * display and real names, an id, a sort key and a Type code.
 */
package im.yixin.b.qiye.module.contact;

import java.io.Serializable;

public interface IContact extends Serializable {
    /**
     * @return 显示名称
     */
    String getDisplayName();

    int getContactType();

    String getContactId();

    String getRealName();

    String getNickName();

    long getSort();
    /**
     * 联系人类型
     */
    public interface Type {
        int Contact = 1;
        int Team = 2;
        int TeamMember = 3;
        int RecentContact = 4;
    }
}
