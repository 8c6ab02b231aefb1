package im.yixin.b.qiye.module.cloudstorage.model;

import java.io.Serializable;

/**
 * Who gets a role on a folder: scopeType 1 a member, 2 a team; scopeValue its id; roleType
 * the role (smaller numbers carry more rights).
 */
public class ScopePair implements Serializable {

    private static final long serialVersionUID = 1L;

    private int scopeType;
    private String scopeValue;
    private int roleType;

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

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

}
