/*
 * Decides how selector list items are grouped. The constructor registers each group key with a
 * number and a header string, in a fixed sequence from the "?" key through the contact groups to
 * the letter groups. belongs then maps an item's type to one of those keys. Only the recent group
 * gets header text here.
 */
package im.yixin.biz.qiye.module.selector;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.qiye.R;

public class SelectorGroupStrategy extends ContactGroupStrategy {
    static final String GROUP_SELECT_ALL = "GROUP_SELECT_ALL"; //全员选项
    static final String GROUP_DEPARTMENT_ME = "GROUP_DEPARTMENT_ME"; //我的部门
    static final String GROUP_SEPERATE_MY_DEP = "GROUP_SEPERATE_MY_DEP"; //我的部门
    static final String GROUP_DEPARTMENT = "GROUP_DEPARTMENT"; //选择的部门
    static final String GROUP_RECENT = "GROUP_RECENT"; //直接转最近分组
    static final String GROUP_SEPERATE_CON_DEP = "GROUP_SEPERATE_CON_DEP"; //选择的部门
    static final String GROUP_CONTACTS = "GROUP_CONTACTS"; //联系人
    static final String GROUP_CONTACTS_TOP = "GROUP_CONTACTS_TOP"; //联系人

    public SelectorGroupStrategy(boolean showABC) {
        add("?", -2, "");
        add(GROUP_SELECT_ALL, -1, "");
        add(GROUP_RECENT, 0, AppState.getStringRes(R.string.auto_gen_stringid764));
        add(GROUP_DEPARTMENT_ME, 2, "");
        add(GROUP_SEPERATE_MY_DEP, 3, "");
        add(GROUP_DEPARTMENT, 4, "");
        add(GROUP_SEPERATE_CON_DEP, 5, "");
        add(GROUP_CONTACTS_TOP, 6, "");
        add("GROUP_OFTEN",7,"");
        add(GROUP_CONTACTS, 8, "");
        // Both letter-group variants start at 9, right after GROUP_CONTACTS at 8; showABC picks
        // which of the two is used.
        if (showABC) {
            addABC(9);
        } else {
            addABC2(9);
        }
    }

    @Override
    public String belongs(BaseContactItem item) {
        // Type 5 comes from SelectAllContactItem; any type not matched here falls back to the
        // parent class rule.
        int tp = item.getItemType();
        switch (tp) {
            case 4:
                return GROUP_RECENT;
            case 5:
                // 全员选项
                return GROUP_SELECT_ALL;
            case 65544:
                return GROUP_CONTACTS;

            default:
                return super.belongs(item);
        }

    }
}
