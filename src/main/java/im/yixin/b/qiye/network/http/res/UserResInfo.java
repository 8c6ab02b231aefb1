/*
 * Serializable bean with one string field and two int fields, each reached through a getter and
 * setter named after its single-letter field.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

/**
 * 用户：i 用户id，s 状态，u 用户类型
 */
public class UserResInfo implements Serializable {

    private String i;
    private int s;
    private int u;

    public String getI() {
        return i;
    }

    public void setI(String i) {
        this.i = i;
    }

    public int getS() {
        return s;
    }

    public void setS(int s) {
        this.s = s;
    }

    public int getU() {
        return u;
    }

    public void setU(int u) {
        this.u = u;
    }
}
