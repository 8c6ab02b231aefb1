/*
 * Holds the department table in memory as a concurrent map keyed by department id and answers
 * questions about the department tree. Upward walks follow parentId links one map lookup at a
 * time, and child queries scan every department. buildCache loads the rows and sets init; until it
 * runs, every query sees an empty map. A department whose parentId is "0" counts as a root.
 */
package im.yixin.b.qiye.module.contact;

import android.text.TextUtils;

import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.b.qiye.model.dao.table.DepartmentTableHelper;
import im.yixin.b.qiye.module.contact.model.Department;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Desc   : 部门的缓存，用来满足查看部门详情的时候，上下级之间的部门查询关联。
 */

public class DepartmentDataCache {
    /**
     * Becomes true after the first buildCache; clear does not reset it.
     */
    private volatile boolean init;
    private Map<String, Department> id2DepartmentMap = new ConcurrentHashMap<String, Department>(); // deptId -> Department

    public boolean isInit() {
        return init;
    }

    /**
     * 获取所有的部门信息
     * @param isFilterRoot 是否过滤根部门，true：过滤；false，不过滤；
     * @return
     */
    public List<Department> getAllDepartments(boolean isFilterRoot) {
        List<Department> departments = new ArrayList<Department>();
        for (Department department : id2DepartmentMap.values()) {
            // Each department costs one extra map lookup in isRootDepartment when roots are
            // filtered.
            if (isFilterRoot && isRootDepartment(department.getDeptId())) {
                continue;
            }
            departments.add(department);
        }
        return departments;
    }

    /**
     * 单例类实例化
     *
     * @return
     */
    public static synchronized DepartmentDataCache getInstance() {
        return InstanceHolder.instance;
    }

    /******************* 缓存创建/拆除 ****************/
    /**
     * 建立部门内存缓存
     */
    public void buildCache() {
        // 加载数据库查询出来的部门数据
        List<Department> departmentsFromDB = DepartmentTableHelper.getDepartments();
        // 处理部门
        clear();
        // Null rows are skipped; if two rows share a department id, the later one wins.
        addOrUpdateDepartment(departmentsFromDB);
        init = true;
        RemoteUtils.sendRemote(3000, 3002);
    }

    /**
     * 清空内存
     */
    public void clear() {
        if (id2DepartmentMap != null) {
            id2DepartmentMap.clear();
        }
    }

    /**
     * 保存部门信息
     *
     * @param departments
     */
    public void addOrUpdateDepartment(List<Department> departments) {
        if (departments == null || departments.isEmpty()) {
            return;
        }
        for (Department department : departments) {
            if (department == null) {
                continue;
            }
            // Replaces any stored Department object for the same id rather than updating it.
            id2DepartmentMap.put(department.getDeptId(), department);
        }
    }

    /**
     * 根据部门的id取部门详情
     *
     * @param deptId
     *
     * @return
     */
    public Department getDepartment(String deptId) {
        if (TextUtils.isEmpty(deptId)) {
            return null;
        }
        return id2DepartmentMap.get(deptId);
    }

    /**
     * 查找该部门及其所有的上级部门
     *
     * @param deptId
     *
     * @return 从该部门开始向上的部门列表
     */
    public List<Department> getSuperDepartments(String deptId) {
        List<Department> result = new ArrayList<Department>();
        if (TextUtils.isEmpty(deptId)) {
            return result;
        }
        // 如果部门的id在内存中存在，则进入循环，向上识别部门
        Department department;
        // Collects the department itself and then its ancestors, stopping at the first parent id
        // not in the map. For example, A (parent B) and B (parent "0") with no "0" entry give [A,
        // B]. Parent links must not form a cycle, or this loop does not end.
        while ((department = id2DepartmentMap.get(deptId)) != null) {
            // 从内存中获取部门详情
            result.add(department);
            deptId = department.getParentId();
        }
        return result;
    }

    /**
     * 查找第一个上级部门为指定部门的部门
     *
     * @param deptId
     *
     * @return
     */
    public Department getSuperDepartment(String deptId) {
        // Returns a department whose parent is deptId, that is, a child of it; which child comes
        // back depends on the map's iteration order.
        for (Department department : id2DepartmentMap.values()) {
            if (deptId.equals(department.getParentId())) {
                return department;
            }
        }
        return null;
    }

    /**
     * 查找所有的子部门
     *
     * @param deptId
     *
     * @return
     */
    public List<Department> getChildDepartments(String deptId) {
        // Full scan of all departments on each call.
        List<Department> result = new ArrayList<Department>();
        for (Department department : id2DepartmentMap.values()) {
            if (deptId.equals(department.getParentId())) {
                result.add(department);
            }
        }
        return result;
    }

    /**
     * 查找指定部门的子部门id列表
     *
     * @param deptId
     *
     * @return 没有子部门时为null
     */
    public List<String> getChildDepartmentIds(String deptId) {
        // Returns null, not an empty list, when there are no children, so callers must check for
        // null.
        List<String> result = null; // 没有子部门时不创建列表
        for (Department department : id2DepartmentMap.values()) {
            if (deptId.equals(department.getParentId())) {
                if (result == null) {
                    result = new ArrayList<String>();
                }
                result.add(department.getDeptId());
            }
        }
        return result;
    }

    /**
     * 查找指定部门的子部门个数
     *
     * @param deptId
     *
     * @return
     */
    public int getChildDepartmentNum(String deptId) {
        int result = 0;
        for (Department department : id2DepartmentMap.values()) {
            if (deptId.equals(department.getParentId())) {
                result++;
            }
        }
        return result;
    }

    /**
     * 判断该部门是否是用户的职能部门
     *
     * @param myDeptId  用户的所在的部门
     * @param searchDeptId 部门
     *
     * @return
     */
    public boolean isMyDepartment(String myDeptId, String searchDeptId) {
        // True when myDeptId is searchDeptId itself or any of its ancestors. For example, with the
        // chain C to B to A, isMyDepartment("A", "C") is true and isMyDepartment("C", "A") is
        // false.
        boolean result = false;
        List<Department> list = getSuperDepartments(searchDeptId);
        for (Department department : list) {
            if (myDeptId.equals(department.getDeptId())) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean isRootDepartment(String searchDeptId) {
        boolean result = false;

        Department department = getDepartment(searchDeptId);
        // A department that is not in the cache is never a root.
        if (department != null && TextUtils.equals("0", department.getParentId())) {
            result = true;
        }
        return result;
    }

    /**
     * 查找所有的上级部门id
     *
     * @param deptId
     *
     * @return
     */
    public List<String> getSuperDepartmentIds(String deptId) {
        // Unlike getSuperDepartments, this leaves out the department itself. It returns null for
        // an empty or unknown id and an empty list for a root. For example, C (parent B) and B
        // (parent "0") give ["B"].
        if (TextUtils.isEmpty(deptId)) {
            return null;
        }
        // 初始容量为8
        List<String> result = new ArrayList<String>(8);
        Department department = id2DepartmentMap.get(deptId);
        String superDeptId = null;
        if (department == null) {
            return null;
        } else {
            superDeptId = department.getParentId();
        }
        Department departmentParent;
        while ((departmentParent = id2DepartmentMap.get(superDeptId)) != null) {
            // 从内存中获取部门详情
            result.add(departmentParent.getDeptId());
            // 赋新值
            superDeptId = departmentParent.getParentId();
        }
        return result;
    }
    /**
     * 静态内部类，用于单例的实现，只有你调用DepartmentDataCache.getInstance()时才加载；
     */
    static class InstanceHolder {
        /**
         * Created on first access to this holder class.
         */
        final static DepartmentDataCache instance = new DepartmentDataCache();
    }
}
