/*
 * Holds a name and an isEdit value; isEdit is an int rather than a boolean and reads as 0 until
 * set.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class BizLoginResInfo implements Serializable {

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
