/*
 * A serializable bean for one department: its id, parent id, name, and numeric depth, sort, state,
 * timetag, user count and visibility. All are set through plain setters with no checks. Matching
 * parentId to another Department's deptId is left to callers.
 */
package im.yixin.b.qiye.module.contact.model;

import java.io.Serializable;

/**
 * 部门 (department table row)
 */
public class Department implements Serializable {

    private String deptId;
    private String parentId;
    private String name;
    /**
     * Stored as given; nothing here derives depth from parentId.
     */
    private int depth;
    /**
     * An int here, while Contact.sort and DepInfo.sort are longs.
     */
    private int sort;
    private int state;
    private long timetag;
    /**
     * A stored count. Adding or removing contacts does not update it in this class.
     */
    private int userNum;
    private int visible;

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }

    public int getUserNum() {
        return userNum;
    }

    public void setUserNum(int userNum) {
        this.userNum = userNum;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }
}
