package im.yixin.b.qiye.module.login.model;

import java.io.Serializable;

/**
 * The user a login answer names: the name, and whether the user may still edit it (1).
 */
public class AuthUserModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private int isEdit;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(int isEdit) {
        this.isEdit = isEdit;
    }
}
