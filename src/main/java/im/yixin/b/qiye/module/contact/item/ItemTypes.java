/*
 * Integer codes for the kinds of rows in contact and search lists. All the top-level codes are
 * distinct, so one int identifies a row kind.
 */
package im.yixin.b.qiye.module.contact.item;

public interface ItemTypes {
    int LABEL = -1;
    int FUNC = 0;
    int CONTACT = 1;
    int TEAM = 2;
    int TEAM_MEMBER = 3;
    int RECENT_CONTACT = 4;
    int SELECTOR_ALL = 5;
    int PHONE_CONTACT = 6;
    int DEPARTMENT = 7;
    int CHAT_HISTORY = 8;
    // 搜索模块使用
    int SEPERATE = -8;
    int SEARCH_CHAT_HISTORY_MORE = -9;
    int SEARCH_MORE = -6;
    int SEARCH_CLOUD = -7;
    int SEARCH_CONTACT_MORE = -3;
    int SEARCH_TEAM_MORE = -4;
    int SEARCH_CHAT_LOCAL_SESSION = -10;
    int SCOPE_MEMBERS = 10;



    /**
     * 联系人类型类目
     */
    interface CONTACTS {
        /**
         * Offsets from 0x10000 (65536) keep these codes far above the top-level ones, so the two
         * sets never collide.
         */
        int BASE = 0x10000;

        int CONTACT_SPECIAL_GLOBAL_SEARCH = BASE + 1;
        int CONTACT_SPECIAL_GLOBAL_CLOUD = BASE + 2;
        int CONTACT_OFTEN_SELECT = BASE + 4;
        int CONTACT_OFTEN = BASE + 5;
        int CONTACT_OFTEN_SELECT_PHONE_NUMBER = BASE + 6;
        int CONTACT_SELECT_PHONE_NUMBER = BASE + 7;
        int CONTACT_NULL = BASE + 8;
    }

    /**
     * 群成员角色类目
     */
    interface TEAM_MEMBERS {
        /**
         * 0x30000 is 196608, above every CONTACTS code.
         */
        int BASE = 0x30000;

        int TEAM_MEMBER_MANAGER = BASE + 1;
        int TEAM_MEMBER_NORMAL = BASE + 2;

        /**
         * This evaluates to BASE + 3, one past TEAM_MEMBER_NORMAL.
         */
        int TEAM_MEMBER_PHONE = BASE + 2 + 1;
    }
}
