/*
 * Builds the items shown for one department, or for a search, from in-memory contact caches.
 * provider first checks whether visibility data and the contact tree are loaded, and returns
 * placeholder items if they are not. Otherwise it calls query and wraps each contact in a
 * ContactItem whose group and sort order depend on pinning within the parent department. It
 * appends a separator when that department has child departments. query either walks the tree
 * node's children when browsing, or filters all contacts by visibility and keyword when searching,
 * stopping at 50. The private hit helpers serve the department-number search mode.
 */
package im.yixin.b.qiye.module.contact.provider;

import android.text.TextUtils;

import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.b.qiye.common.search.TextMatcher;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.NullContactItem;
import im.yixin.b.qiye.module.contact.item.SeperateItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.Contact.DepInfo;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.DepartNumberContactsContact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.contact.search.ContactSearch;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.contact.tree.Node;
import im.yixin.b.qiye.network.http.FNHttpClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactsDataProvider {

    // 返回部门下的通讯录列表
    public static List<BaseContactItem> provider(String parent,
            SearchQuery searchCondition, boolean departNumber) {

        List<BaseContactItem> queryResult = new ArrayList<BaseContactItem>();

        // Data counts as not ready when no visibility timestamp is stored and no visibility info
        // is in memory, or when the contact tree cache is empty. Browsing then gets five
        // placeholder rows; a search gets an empty list.
        if ((FNPreferences.UPDATE_VISIBLE_TIMETAG.getLong(0) == 0l
                && VisiblePermissionHelper.visibleInfo == null)
                || ContactTreeCache.getInstance().isNull()) {
            if (searchCondition == null) {
                for (int i = 0; i < 5; i++) {
                    queryResult.add(new NullContactItem());
                }
            }
        } else  {

            List<ContactsContact> contacts = query(parent, searchCondition, departNumber);
            Department dep = DepartmentDataCache.getInstance().getDepartment(parent);
            // A browse that finds nobody, while the department reports users and contacts have
            // never synced, triggers a server fetch for that department. Five placeholder rows are
            // shown meanwhile; since contacts is empty, the loop below adds nothing.
            if (searchCondition == null && contacts.size() == 0 && dep != null && dep.getUserNum() > 0
                    && FNPreferences.LAST_UPDATE_CONTACT_TIMETAG.getLong(0) == 0l) {

                // 拉取该depId下的child人员和部门
                FNHttpClient.getChildByDepId(parent);

                // 先填充空白项 for Loading ...
                for (int i = 0; i < 5; i++) {
                    queryResult.add(new NullContactItem());
                }
            }

            // group is reset after each contact, so only contacts pinned in this department carry
            // the top group.
            String group = null;
            for (ContactsContact cc : contacts) {
                List<DepInfo> depInfos = cc.getContact().getDepInfos();
                // 判断是否置顶
                if (depInfos != null) {
                    for (int i = 0; i < depInfos.size(); i++) {
                        // A contact counts as pinned here only when one of its DepInfo entries has
                        // this parent's id and top equal to 2.
                        if (TextUtils.equals(parent, depInfos.get(i).getDepId())
                                && depInfos.get(i).getTop() == 2) {
                            group = "GROUP_CONTACTS_TOP";
                            break;
                        }
                    }
                }

                queryResult.add(createContactItem(parent, cc, group));
                group = null;
            }
            Node dt = ContactTreeCache.getInstance().getNode(parent);
            // The separator is added only when something precedes it, placeholder rows included,
            // and the tree node has child departments.
            if (queryResult.size() != 0 && dt != null && dt.getChildDepNum() > 0) {
                queryResult.add(new SeperateItem(-8, "GROUP_SEPERATE_CON_DEP"));
            }
        }

        return queryResult;
    }

    private static BaseContactItem createContactItem(final String parent,
                                                     ContactsContact contact, final String group) {
        // Each item captures parent and group, so its ordering and grouping are specific to the
        // department being listed.
        return new ContactItem(contact, 1) {

            @Override
            public final int compareTo(ContactItem item) {

                Contact cta = ((ContactsContact)getContact())
                        .getContact();
                Contact cto = ((ContactsContact)item.getContact())
                        .getContact();
                DepInfo depInfoCta = null;
                DepInfo depInfoCto = null;
                long topTimeCta = 0, topTimeCto = 0;

                // 求topTime
                for (DepInfo depInfo : cta.getDepInfos()) {
                    if (TextUtils.equals(parent, depInfo.getDepId())) {
                        depInfoCta = depInfo;
                        topTimeCta = depInfoCta.getTop() == 2 ? depInfoCta
                                .getTopTime() : 0;
                        break;
                    }
                }

                for (DepInfo depInfo : cto.getDepInfos()) {
                    if (TextUtils.equals(parent, depInfo.getDepId())) {
                        depInfoCto = depInfo;
                        topTimeCto = depInfoCto.getTop() == 2 ? depInfoCto
                                .getTopTime() : 0;
                        break;
                    }
                }

                // The larger topTime sorts first: pinned at 200 versus 100 returns -1. Unpinned
                // contacts both score 0 and fall back to the default comparison. Items only come
                // from contacts with non-null depInfos, because query skips the rest, and both
                // loops above depend on that.
                return topTimeCta > topTimeCto ? -1
                        : topTimeCta < topTimeCto ? 1 : super
                        .compareTo(item);
            }

            @Override
            public final String belongsGroup() {
                // A null or empty group falls back to the default grouping.
                return TextUtils.isEmpty(group) ? super.belongsGroup()
                        : group;
            }
        };
    }

    /**
     * 查询内存中的通讯录数据并返回
     **/
    private static List<ContactsContact> query(String parent, SearchQuery
            searchCondition, boolean departmentNumber) {
        List<ContactsContact> queryResult = new ArrayList<ContactsContact>();
        List<Contact> srcData = new ArrayList<Contact>();

        if (searchCondition == null) {
            // Browsing path: only direct children of the parent node in the contact tree are
            // considered.
            Node pt = ContactTreeCache.getInstance().getNode(parent);
            if (pt == null) {
                return queryResult;
            }

            List<Node> child = pt.getChildNodes();
            if (child == null) {
                return queryResult;
            }
            for (Node t : child) {
                // Nodes of type 1 are never listed. Type 2 is looked up among active contacts.
                // Other types try not-active contacts first, then active ones, and are dropped if
                // neither has them.
                if (t.getType() == 1) {
                    continue;
                }
                // 父节点与当前节点都为0时不可见
                boolean currentVisible = true;
                // A child is hidden only when both the parent's visibility and the child's current
                // visibility are 0; either being non-zero keeps it.
                if (pt.getVisible() == 0 && t.getCurrentVisible() == 0)
                    currentVisible = false;
                if (!currentVisible)
                    continue;
                Contact temp = null;
                if (t.getType() == 2) {
                    temp = ContactsDataCache.getInstance().getContact(t.getId());
                } else {
                    temp = ContactsDataCache.getInstance().getNotActiveContact(
                            t.getId());
                    if (temp == null)
                        temp = ContactsDataCache.getInstance().getContact(t.getId());
                }
                if (temp != null) {
                    srcData.add(temp);
                }
            }
        } else {
            // Search path: active and not-active contacts are merged and passed through the
            // visibility filter together with the query.
            List<Contact> allContacts = ContactsDataCache.getInstance().getAllContacts();
            allContacts.addAll(ContactsDataCache.getInstance().getNotActiveAllContacts());
            srcData = VisiblePermissionHelper.filterVisible(allContacts, searchCondition);

        }

        for (Contact contact : srcData) {
            // Contacts without department info are dropped here, which the comparator in
            // createContactItem relies on.
            if (contact.getDepInfos() == null) {
                continue;
            }
            // In department-number mode a hit may come from name, real name or bound mobile, and
            // results are wrapped as DepartNumberContactsContact. Otherwise ContactSearch decides
            // the match.
            if (departmentNumber) {
                if (searchCondition == null
                        || hitContactBindMobile(contact, searchCondition)) {
                    queryResult.add(new DepartNumberContactsContact(contact));
                }
            } else if (searchCondition == null
                    || ContactSearch.hitContacts(contact, searchCondition)) {
                queryResult.add(new ContactsContact(contact));
            }

            // The cap applies only to searches and is checked after each addition, so at most 50
            // results are returned; browsing is unbounded.
            if (searchCondition != null && queryResult.size() >= 50) {
                break;
            }
        }

        return queryResult;
    }

    private static boolean hitContactBindMobile(Contact contact,
                                                SearchQuery selement) {
        return hitContactMobile(contact, selement);
    }

    // 名称匹配成功
    private static final boolean hitContacts(Contact contact,
                                             SearchQuery sc) {
        // A null query or an empty keyword never matches.
        if (sc == null || TextUtils.isEmpty(sc.keyword))
            return false;

        String name = contact.getName();
        String realName = contact.getRealName();

        // Real name is tried before display name, both with the query's match mode.
        return TextMatcher.matches(sc.matchMode, realName, sc.keyword)
                || TextMatcher.matches(sc.matchMode, name, sc.keyword);
    }

    private static boolean hitContactMobile(Contact obj, SearchQuery sc) {
        // Only reached from query with a non-null search condition.
        return hitContacts(obj, sc) || TextMatcher.matches(sc.matchMode, obj.getBindMobile(), sc.keyword);
    }
}
