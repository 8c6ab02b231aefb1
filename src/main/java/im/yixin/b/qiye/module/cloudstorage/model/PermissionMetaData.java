/*
 * A plain Serializable bean for one folder permission row, set and read only through its setters
 * and getters, with no checks and no derived values.
 */
package im.yixin.b.qiye.module.cloudstorage.model;

import java.io.Serializable;

/**
 * One permission of a corporate disk folder as the permission calls send it: who (scope) has
 * which role on which folder (fileId), and who set it when. scopeState 2 marks an account that
 * is no longer valid.
 */
public class PermissionMetaData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Id of this permission record itself, distinct from fileId.
     */
    private long id;
    /**
     * Kept as text, unlike the long id of FileMetaData, so compare it with String.valueOf of that
     * id rather than as a number.
     */
    private String fileId;
    /**
     * Kind of holder that scopeValue identifies; scopeName carries that holder's display name.
     */
    private int scopeType;
    private String scopeValue;
    private String scopeName;
    private int scopeState;
    private int roleType;
    private long createTime;
    /**
     * Creator and updator are text ids, whereas FileMetaData keeps its uids as long values.
     */
    private String creator;
    private long updateTime;
    private String updator;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getScopeType() {
        return scopeType;
    }

    public void setScopeType(int scopeType) {
        this.scopeType = scopeType;
    }

    public String getScopeValue() {
        return scopeValue;
    }

    public void setScopeValue(String scopeValue) {
        this.scopeValue = scopeValue;
    }

    public String getScopeName() {
        return scopeName;
    }

    public void setScopeName(String scopeName) {
        this.scopeName = scopeName;
    }

    public int getScopeState() {
        return scopeState;
    }

    public void setScopeState(int scopeState) {
        this.scopeState = scopeState;
    }

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdator() {
        return updator;
    }

    public void setUpdator(String updator) {
        this.updator = updator;
    }

}
