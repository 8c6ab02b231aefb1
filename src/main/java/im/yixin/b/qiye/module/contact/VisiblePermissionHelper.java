/*
 * Keeps the account's contact visibility rules in static state and decides whether a contact or
 * department may be shown. The rules arrive as a GetVisiblePermissionResInfo, parsed by buildCache
 * from JSON stored in AccountPrefs, or received by saveRemoteVisibleInfo, which stores changed
 * rules and then pushes them to the database tables, the department and contact caches and the
 * contact tree. saveLocalVisibleInfo copies the rule lists into the sets v, h and vc. visible,
 * filterVisible and isDepartVisible read those sets together with the per-node visible flags in
 * ContactTreeCache. All fields are static and shared by every caller until clearVisibleInfo resets
 * them.
 */
package im.yixin.b.qiye.module.contact;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import im.yixin.b.qiye.model.dao.table.ContactTableHelper;
import im.yixin.b.qiye.model.dao.table.DepartmentTableHelper;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.contact.tree.Node;
import im.yixin.b.qiye.network.http.res.ContactResInfo;
import im.yixin.b.qiye.network.http.res.GetVisiblePermissionResInfo;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.task.executor.TaskExecutor;
import im.yixin.b.qiye.common.search.SearchQuery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 通讯录可见权限计算 Helper
 */
public class VisiblePermissionHelper {

    /**
     * Null until saveLocalVisibleInfo runs, and again after clearVisibleInfo.
     */
    public static GetVisiblePermissionResInfo visibleInfo; // 可见权限信息

    /**
     * When v and h are both set, visible consults v first, but isDepartVisible consults h first.
     */
    static HashSet<String> v; // 指定可见的部门Id
    static HashSet<String> h; // 指定不可见的部门Id

    static HashSet<String> vc; // 自己可见的联系人guid

    /**
     * A stored "{}" resets the timetag to 0 instead of loading rules; parse errors are printed and
     * swallowed, leaving the previous state in place.
     */
    public final static void buildCache() {
        try {
            String visibleJSON = AccountPrefs.getVisiblePermission();
            if (TextUtils.equals(visibleJSON, "{}")) {
                AccountPrefs.setUpdateVisibleTimetag(0);
            } else {
                saveLocalVisibleInfo(JSON.parseObject(visibleJSON, GetVisiblePermissionResInfo.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存远程返回的可见配置信息
     */
    public static void saveRemoteVisibleInfo(GetVisiblePermissionResInfo visibleInfo) {
        // A response that carries none of the three lists changes nothing.
        if (visibleInfo.getH() == null && visibleInfo.getV() == null && visibleInfo.getVc() == null) {
            return;
        }

        String json = JSON.toJSONString(visibleInfo);
        if (VisiblePermissionHelper.visibleInfo != null) {
            // The incoming timestamp is copied onto the cached object first, so the JSON
            // comparison ignores time alone; equal JSON returns without storing, updating tables
            // or rebuilding caches.
            VisiblePermissionHelper.visibleInfo.setLastUpdateTime(visibleInfo.getLastUpdateTime());

            if (TextUtils.equals(json, JSON.toJSONString(VisiblePermissionHelper.visibleInfo))) {
                // 没有修改
                return;
            }
        }

        // Order matters: updateVisiblePermission reads the static visibleInfo, so
        // saveLocalVisibleInfo must set it first.
        AccountPrefs.setVisiblePermission(json);
        saveLocalVisibleInfo(visibleInfo);

        updateVisiblePermission();
    }

    public static void saveLocalVisibleInfo(GetVisiblePermissionResInfo visibleInfo) {
        if (visibleInfo == null) {
            return;
        }

        VisiblePermissionHelper.visibleInfo = visibleInfo; // 暂存

        // 保存
        AccountPrefs.setUpdateVisibleTimetag(visibleInfo.getLastUpdateTime());

        // Each set is rebuilt only when its list is present; a null list keeps the set from the
        // previous rules.
        if (visibleInfo.getV() != null) {
            v = new HashSet<String>();
            for (String depId : VisiblePermissionHelper.visibleInfo.getV()) {
                v.add(depId);
            }
        }

        if (visibleInfo.getH() != null) {
            h = new HashSet<String>();
            for (String depId : visibleInfo.getH()) {
                h.add(depId);
            }
        }

        if (visibleInfo.getVc() != null) {
            vc = new HashSet<String>();
            for (String guid : visibleInfo.getVc()) {
                vc.add(guid);
            }
        }
    }

    public static void clearVisibleInfo() {
        v = null;
        h = null;
        vc = null;
        visibleInfo = null;
    }

    public static List<Contact> filterVisible(List<Contact> contacts, SearchQuery keywords) {

        // These early returns hand back the input list unchanged, null included; only the
        // filtering path maps null to an empty list.
        if (isIgnoreVisiblePermission()) {
            return contacts;
        }

        // With search allowed (getCanSearch() == 1) and a non-empty keyword, search results skip
        // filtering entirely.
        if (AccountPrefs.getCanSearch() == 1 && keywords != null && !TextUtils.isEmpty(keywords.keyword)) {
            return contacts;
        }

        List<Contact> result = new ArrayList<Contact>();

        if (contacts == null) {
            return result;
        }

        for (int i = 0; i < contacts.size(); i++) {

            Contact contact = contacts.get(i);

            // A stored visible flag of 1 accepts the contact without checking the rules.
            if (contact.getVisible() == 1) {
                // 本地有可见标记
                result.add(contact);
            } else {
                // 本地没有标记，从头到尾检查手动配置的可见部门Id和可见个人
                if (visible(contact)) {
                    result.add(contact);
                }
            }
        }

        return result;
    }

    public static boolean isIgnoreVisiblePermission() {
        return Node.CURRENT_PERMISSION == 2;
    }

    public static boolean visible(Contact contact) {

        // 特殊联系人始终可见。
        if (SpecialContactEnum.isSpecialContact(contact.getGuid())
                || SpecialContactEnum.isSpecialAccount(contact.getUserId())) {
            return true;
        }

        // With no timetag and no loaded rules, every contact that is not special stays hidden.
        if (AccountPrefs.getUpdateVisibleTimetag() == 0 && visibleInfo == null) {
            return false;
        }

        if (vc != null && vc.contains(contact.getGuid())) {
            return true;
        }

        List<Contact.DepInfo> depInfos = contact.getDepInfos();
        if (depInfos != null && depInfos.size() > 0) {
            // A tree node with flag 1 accepts; a node with any other flag moves on to the next
            // department. A department with no node ends the loop through v, or else h. Example:
            // [A with flag 0, B with no node] and v = {B} gives true from B.
            for (Contact.DepInfo depInfo : depInfos) {
                String departId = depInfo.getDepId();

                Node currentNode = ContactTreeCache.getInstance().getNode(departId);

                if (currentNode != null) {
                    if (currentNode.getVisible() == 1) {
                        return true;
                    }
                } else if (v != null) {
                    if (v.size() > 0) {
                        return v.contains(departId);
                    } else {
                        return false;  //  v.size() == 0
                    }
                } else if (h != null) {
                    if (h.size() == 0) {
                        return true;
                    } else {
                        return !h.contains(departId);
                    }
                }
            }

            // Reached when no department accepted and none was decided by v or h.
            return false;

        } else {
            // 没有depInfos，仅取其department

            String departId = contact.getDepartmentId();

            if (departId == null) {
                return false;
            }

            Node currentNode = ContactTreeCache.getInstance().getNode(departId);

            if (currentNode != null) {
                if (currentNode.getVisible() == 1) {
                    return true;
                } else {
                    return false;
                }
            } else if (v != null) {
                if (v.size() > 0) {
                    return v.contains(departId);
                } else {
                    return false;  //  v.size() == 0
                }
            } else if (h != null) {
                if (h.size() == 0) {
                    return true;
                } else {
                    return !h.contains(departId);
                }
            }

            return false;
        }
    }

    // 更新本地可见标示
    public static void updateVisiblePermission() {

        // 可见配置更新，立即更新部门可见。
        DepartmentTableHelper.updateDepartmentVisible(visibleInfo.getV(), visibleInfo.getH());
        // 立即更新联系人可见
        ContactTableHelper.updateVisible(visibleInfo.getVctype(), visibleInfo.getVc());

        // 更新内存里的可见配置
        boolean isDepInit = DepartmentDataCache.getInstance().isInit();
        // Caches are rebuilt only if already loaded; the tree is rebuilt on the executor thread
        // only when both are loaded.
        if (isDepInit) {
            DepartmentDataCache.getInstance().buildCache();
        }

        boolean isContactInit = ContactsDataCache.getInstance().isInit();
        if (isContactInit) {
            ContactsDataCache.getInstance().buildCache();
        }

        /// 有初始化好的才去刷新树。
        if (isDepInit && isContactInit) {
            TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    ContactTreeCache.getInstance().buildTree();
                }
            });
        }
    }

    /**
     * 是否刷新权限，同时是否影响自己的权限
     */
    public static boolean checkRefreshPermission(List<ContactResInfo> list) {
        // Returns false for a null list or an uncached own contact. Returns true for an own entry
        // whose getS() is not 1, or one whose getS() is 1 and whose department is new. Example:
        // own departments [A, B] and the entry (self, 1, C) give true; (self, 1, A) gives false.
        if (list == null) {
            return false;
        }

        Contact owner = ContactsDataCache.getInstance().getContact(AppState.getAccount());
        if (owner == null) {
            return false;
        }

        List<String> depChanges = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            ContactResInfo info = list.get(i);
            if (TextUtils.equals(AppState.getAccount(), info.getU())) {
                if (info.getS() == 1) {
                    depChanges.add(info.getD());
                } else {
                    return true;
                }
            }
        }

        List<Contact.DepInfo> currentDepInfos = owner.getDepInfos();
        List<String> currentDepIDs = new ArrayList<String>();
        if (currentDepInfos != null) {
            for (Contact.DepInfo depInfo : currentDepInfos) {
                currentDepIDs.add(depInfo.getDepId());
            }
        }

        for (String depID : depChanges) {
            if (!currentDepIDs.contains(depID)) {
                return true;
            }
        }

        return false;
    }

    // 判断部门是否可见
    public static final boolean isDepartVisible(String depId) {
        return isDepartVisible(depId, true); // 默认true
    }

    /**
     * With containParent, a department counts as visible if a vc contact sits in it or in one of
     * its sub-departments. Otherwise a non-null h decides (empty, or not listed, means visible).
     * Failing that, v accepts an exact match or, with containParent, a superior of a listed
     * department. With neither set, the result is false.
     */
    public final static boolean isDepartVisible(String depId, boolean containParent) {
        // 可见联系人所在的部门及其上级部门可见。
        if (containParent && vc != null) {
            for (String guid : vc) {
                Contact contact = ContactsDataCache.getInstance().getContactByGuid(guid);
                if (contact == null) {
                    continue;
                }
                List<Contact.DepInfo> depInfoList = contact.getDepInfos();
                if (depInfoList != null && depInfoList.size() > 0) {
                    for (Contact.DepInfo depInfo : depInfoList) {
                        if (TextUtils.equals(depInfo.getDepId(), depId)) {
                            return true;
                        }
                        if (isParent(depId, depInfo.getDepId())) {
                            return true;
                        }
                    }
                }
            }
        }

        if (h != null) {

            return h.size() <= 0 || !h.contains(depId);

        } else if (v != null) {
            for (String visibleDepId : v) {
                if (TextUtils.equals(visibleDepId, depId)) {
                    return true;
                }

                if (containParent && isParent(depId, visibleDepId)) {
                    return true;
                }
            }
        }

        return false;
    }

    // 判断是否是父部门
    private static final boolean isParent(String parent, String departId) {

        // True when parent is among departId's superior ids; a null list gives false. Example:
        // isParent("A", "C") is true if C's superiors include A.
        List<String> parentDeptList = DepartmentDataCache.getInstance().getSuperDepartmentIds(departId);

        if (parentDeptList == null) {
            return false;
        }

        for (String aParentDeptList : parentDeptList) {
            if (TextUtils.equals(parent, aParentDeptList)) {
                return true;
            }
        }

        return false;
    }
}
