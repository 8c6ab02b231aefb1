/*
 * A serializable bean for one directory person: ids, names, numbers, int flags and a list of
 * DepInfo entries, each with its own department id, contact id and ordering values. Display code
 * reads getName, which prefers the remark name, while getRealName always gives the stored name.
 * All members are plain getters and setters with no checks, so any field may be null or zero until
 * set. desktopStatus is transient and is lost when the object is serialized.
 */
package im.yixin.b.qiye.module.contact.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 企业通讯录联系人 (contact table row; one person, with one DepInfo per department membership)
 */
public class Contact implements Serializable {

    private String userId;
    private String contactId;
    private String guid;
    private String email;
    /**
     * 真实姓名
     */
    private String name;
    /**
     * 备注名
     */
    private String remarkName;
    private String icon;
    /**
     * Boxed, so it can be null, and unboxing getState() into an int then throws.
     */
    private Integer state;
    /**
     * A single department id kept next to depInfos; the class does not check that it appears among
     * them.
     */
    private String departmentId;
    private String position;
    /**
     * 手机 (phone column)
     */
    private String mobile;
    /**
     * 绑定手机 (bindmobile column)
     */
    private String bindMobile;
    private String qiyeMailMobile;
    private String countryCode;
    private String sign;
    private int userType;
    private int optTag;
    private long updateTag;
    /**
     * Stored as an int flag rather than a boolean; nothing here gives meaning to particular
     * values.
     */
    private int isMobileVisible;
    private int isFrequentUser;
    private String extField;
    private int sex;
    private int visible;
    private long sort;
    /**
     * Null until set. The getter returns this same list, so changes made through it change this
     * contact.
     */
    private List<DepInfo> depInfos;
    /**
     * 桌面端在线状态，1 在线 (memory only, not stored)
     */
    private transient int desktopStatus;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return 显示名称：有备注名时为备注名，否则为真实姓名
     */
    public String getName() {
        // TextUtils.isEmpty treats null and "" alike. Example: remarkName "" and name "A" gives
        // "A"; remarkName "B" gives "B" whatever the name.
        return TextUtils.isEmpty(remarkName) ? name : remarkName;
    }

    /**
     * Sets the real name only; if a remark name is set, getName keeps returning the remark name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Bypasses the remark name, unlike getName.
     */
    public String getRealName() {
        return name;
    }

    public String getRemarkName() {
        return remarkName;
    }

    /**
     * Passing null or an empty string makes getName fall back to the real name.
     */
    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(String bindMobile) {
        this.bindMobile = bindMobile;
    }

    public String getQiyeMailMobile() {
        return qiyeMailMobile;
    }

    public void setQiyeMailMobile(String qiyeMailMobile) {
        this.qiyeMailMobile = qiyeMailMobile;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getOptTag() {
        return optTag;
    }

    public void setOptTag(int optTag) {
        this.optTag = optTag;
    }

    public long getUpdateTag() {
        return updateTag;
    }

    public void setUpdateTag(long updateTag) {
        this.updateTag = updateTag;
    }

    public int getIsMobileVisible() {
        return isMobileVisible;
    }

    public void setIsMobileVisible(int isMobileVisible) {
        this.isMobileVisible = isMobileVisible;
    }

    public int getIsFrequentUser() {
        return isFrequentUser;
    }

    public void setIsFrequentUser(int isFrequentUser) {
        this.isFrequentUser = isFrequentUser;
    }

    public String getExtField() {
        return extField;
    }

    public void setExtField(String extField) {
        this.extField = extField;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public long getSort() {
        return sort;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    /**
     * desktopStatus is transient, so a copy restored by Java serialization reads 0 here until it
     * is set again.
     */
    public int getDesktopStatus() {
        return desktopStatus;
    }

    public void setDesktopStatus(int desktopStatus) {
        this.desktopStatus = desktopStatus;
    }

    public List<DepInfo> getDepInfos() {
        return depInfos;
    }

    public void setDepInfos(List<DepInfo> depInfos) {
        this.depInfos = depInfos;
    }

    /**
     * 联系人所在的一个部门 (one contact row of the person)
     */
    public static class DepInfo implements Serializable {
        /**
         * Each DepInfo holds its own contactId next to the person-level contactId. Both are stored
         * independently, and nothing here keeps them consistent.
         */
        private String depId;
        private String contactId;
        private int top;
        private long topTime;
        private int state;
        /**
         * A per-department sort value, separate from the person-level sort field. One object can
         * hold different values in each.
         */
        private long sort;

        public String getDepId() {
            return depId;
        }

        public void setDepId(String depId) {
            this.depId = depId;
        }

        public String getContactId() {
            return contactId;
        }

        public void setContactId(String contactId) {
            this.contactId = contactId;
        }

        public int getTop() {
            return top;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public long getTopTime() {
            return topTime;
        }

        public void setTopTime(long topTime) {
            this.topTime = topTime;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public long getSort() {
            return sort;
        }

        public void setSort(long sort) {
            this.sort = sort;
        }
    }
}
