/*
 * Builds department rows for the contact list, either as the direct children of one department
 * node or as a keyword search across all departments. provider picks the path: with no keyword it
 * lists children from the contact tree, and with a keyword plus the department flag it searches;
 * otherwise it returns an empty list. Both paths wrap each Department in a ContactItem of type 7.
 * createDepartmentItem sets that item's group tag and its ordering, which is by sort value and
 * then by timetag.
 */
package im.yixin.b.qiye.module.contact.provider;

import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.SeperateItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.contact.model.DepartmentContact;
import im.yixin.b.qiye.module.contact.search.ContactSearch;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.contact.tree.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DepartmentDataProvider {

    public static List<BaseContactItem> provider(String id, SearchQuery query, boolean isGetDepartment) {
        if (query == null || StringUtils.isEmpty(query.keyword)) {
            // A visible-timetag of 0 yields an empty list even when the department exists.
            if (AccountPrefs.getUpdateVisibleTimetag() == 0)
                return new ArrayList<>(0);
            return getChildDepartment(id);
        } else if (isGetDepartment) {
            //查询部门
            return queryDepartment(query);
        } else {
            return new ArrayList<>(0);
        }
    }

    /**
     * 获取某部门的所有直接子部门（不递归）
     */
    private static List<BaseContactItem> getChildDepartment(String depId) {
        Node node = ContactTreeCache.getInstance().getNode(depId);

        // A missing node and a null child list both give an empty list rather than null.
        if (node == null) {
            return new ArrayList<>(0);
        }

        List<Node> childNodes = node.getChildNodes();

        if (childNodes == null) {
            return new ArrayList<>(0);
        }

        List<BaseContactItem> departments = new ArrayList<>();

        boolean hasMyDepartment = false;
        // Only for the root department are the signed-in user's own departments listed first, one
        // row per membership; a user in two qualifying departments gets two GROUP_DEPARTMENT_ME
        // rows.
        if (DepartmentDataCache.getInstance().isRootDepartment(depId)) {
            // 如是顶级部门，将自己属于的部门菜单放在通讯录列表：如果有多个部门，每个属的部门都展示
            Contact me = ContactsDataCache.getInstance().getContact(AppState.getAccount());
            if (me != null) {
                List<Contact.DepInfo> infoList = me.getDepInfos();
                if (infoList != null) {
                    for (Contact.DepInfo info : infoList) {
                        Department myDepartment = DepartmentDataCache.getInstance().getDepartment(info.getDepId());
                        // Skips departments missing from the cache, those whose parent id is "0",
                        // and those whose state is not 1.
                        if (myDepartment == null || "0".equals(myDepartment.getParentId())
                                || myDepartment.getState() != 1) {
                            continue;
                        }
                        // The membership itself must have state 1 or 5 to be shown.
                        if (info.getState() == 1
                                || info.getState() == 5) {
                            hasMyDepartment = true;
                            departments.add(createDepartmentItem(new DepartmentContact(myDepartment, true), 7, "GROUP_DEPARTMENT_ME"));
                        }
                    }
                }
            }
        }

        boolean hasChildrenDepartment = false;

        for (Node n : childNodes) {
            // A child is kept only if it has node type 1, a current visibility other than 0, and
            // an entry in the department cache.
            if (n.getType() != 1) {
                continue;
            }
            if (n.getCurrentVisible() == 0) {
                continue;
            }
            Department department = DepartmentDataCache.getInstance().getDepartment(n.getId());
            if (department == null) {
                continue;
            }

            hasChildrenDepartment = true;
            departments.add(createDepartmentItem(new DepartmentContact(department, false), 7, "GROUP_DEPARTMENT"));
        }

        // The separator row is appended at the end, and only when both the user's-department group
        // and the child group are non-empty.
        if (hasMyDepartment && hasChildrenDepartment) {
            departments.add(new SeperateItem(-8, "GROUP_SEPERATE_MY_DEP"));
        }

        return departments;
    }

    /**
     * 搜索部门
     */
    private static List<BaseContactItem> queryDepartment(SearchQuery query) {
        List<Department> departmentList = DepartmentDataCache.getInstance().getAllDepartments(true);
        // Filters the list in place: a department stays only if it is visible and its name hits
        // the query.
        Iterator<Department> iterator = departmentList.iterator();
        while (iterator.hasNext()) {
            Department department = iterator.next();
            if (!(VisiblePermissionHelper.isDepartVisible(department.getDeptId()) &&
                    ContactSearch.hitText(department.getName(), query))) {
                iterator.remove();
            }
        }

        List<BaseContactItem> departments = new ArrayList<>();
        if (departmentList.isEmpty()) {
            return new ArrayList<>(0);
        }

        for (Department department : departmentList) {
            // The size check runs before each add, so the result holds at most 51 rows: after the
            // 51st add the size is 51, which is above 50, and the loop stops.
            if (departments.size() > 50) {
                break;
            }
            departments.add(createDepartmentItem(new DepartmentContact(department, false), 7, "GROUP_DEPARTMENT"));
        }

        return departments;
    }

    private static BaseContactItem createDepartmentItem(final DepartmentContact contact, final int type, final String group) {
        return new ContactItem(contact, type) {

            @Override
            public String belongsGroup() {
                return group;
            }

            @Override
            public int compareTo(ContactItem another) {
                Department left = ((DepartmentContact) this.getContact()).getDepartment();
                Department right = ((DepartmentContact) another.getContact()).getDepartment();
                if (left.getSort() > right.getSort()) {
                    return 1;
                } else if (left.getSort() < right.getSort()) {
                    return -1;
                } else if (left.getTimetag() > right.getTimetag()) {
                    return 1;
                } else if (left.getTimetag() < right.getTimetag()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        };
    }

}
