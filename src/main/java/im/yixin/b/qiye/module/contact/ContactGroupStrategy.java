/*
 * Keeps a table from group tag strings to a sort position and a display label, and uses it to
 * order group tags as a Comparator. Subclasses fill the table in their constructor with add,
 * addABC or addABC2, then the instance is handed to a list that sorts by tag; getName and compare
 * both read that same map.
 */
package im.yixin.b.qiye.module.contact;

import im.yixin.b.qiye.module.contact.item.BaseContactItem;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * 联系人视图中各个GroupTag的排序策略
 */
public class ContactGroupStrategy implements Comparator<String> {

    public static final String GROUP_NULL = "?";

    public static final String GROUP_TEAM = "GROUP_TEAM";                            //团队
    public static final String GROUP_TEAM_MEMBER_MANAGER = "GROUP_TEAM_MEMBER_MANAGER";    // 团队管理
    public static final String GROUP_DEPARTMENT_ME = "GROUP_DEPARTMENT_ME";//我的部门
    public static final String GROUP_DEPARTMENT = "GROUP_DEPARTMENT";    //部门
    public static final String GROUP_RECENT = "GROUP_RECENT";                    //最近联系人
    public static final String GROUP_CONTACTS_TOP = "GROUP_CONTACTS_TOP";
    public static final String GROUP_CONTACTS = "GROUP_CONTACTS";
    public static final String GROUP_OFTEN = "GROUP_OFTEN";                    //常用联系人
    public static final String GROUP_SEPERATE_MY_DEP = "GROUP_SEPERATE_MY_DEP";
    public static final String GROUP_SEPERATE_CON_DEP = "GROUP_SEPERATE_CON_DEP";
    public static final String GROUP_UNKNOW = "#";

    /**
     * Keyed by group tag; registering a tag again replaces its earlier order and label.
     */
    private final Map<String, Group> groups = new HashMap<>();

    // 联系人属于哪个group
    public String belongs(BaseContactItem item) {
        return item.belongsGroup();
    }

    // init group
    protected final void add(final String regex, final int order, final String name) {
        groups.put(regex, new Group(order, name));
    }

    /**
     * Registers "#" and then A–Z with consecutive orders and returns the next free order, so
     * callers can chain more groups after it. Example: start 6 gives "#"=6, A=7 … Z=32 and returns
     * 33.
     */
    protected final int addABC(int start) {
        int x = start;
        add(GROUP_UNKNOW, x++, GROUP_UNKNOW);

        for (char c = 'A'; c <= 'Z'; c++) {
            final String name = Character.toString(c);
            add(name, x++, name);
        }
        return x;
    }

    /**
     * Same orders as addABC, but every letter group gets an empty label, so getName yields "" for
     * them.
     */
    protected final int addABC2(int start) {
        int x = start;
        add(GROUP_UNKNOW, x++, "");

        for (char c = 'A'; c <= 'Z'; c++) {
            final String name = Character.toString(c);
            add(name, x++, "");
        }
        return x;
    }

    // 根据group标识得到group的字符显示标签
    public final String getName(String group) {
        Group sg = groups.get(group);
        // Gives "" both for a tag that was never registered and for one registered with a null
        // label.
        String name = sg == null ? null : sg.name;

        return name == null ? "" : name;
    }

    private static final class Group {
        private final int order;
        private final String name;

        public Group(int order, String name) {
            this.order = order;
            this.name = name;
        }
    }

    private Integer toOrder(String group) {
        Group sg = groups.get(group);
        return sg != null ? sg.order : null;
    }

    /**
     * A null tag is treated as GROUP_NULL before lookup. A tag with no registered order sorts
     * before every registered one; two unregistered tags compare as equal. Registered tags sort by
     * ascending order, e.g. order 2 against order 5 gives -3.
     */
    @Override
    public int compare(String lhs, String rhs) {
        lhs = lhs == null ? GROUP_NULL : lhs;
        rhs = rhs == null ? GROUP_NULL : rhs;

        Integer l = toOrder(lhs);
        Integer r = toOrder(rhs);

        int sub = 0;
        if (l != r) {
            if (l == null) {
                sub = -1;
            } else if (r == null) {
                sub = 1;
            } else {
                sub = l - r;
            }
        }

        return sub;
    }
}
