/*
 * Holds a long lastUpdateTime, three string arrays v, h and vc, and an int vctype. The arrays are
 * stored and returned by reference, so changing an element through a getter's result changes this
 * object too.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

/**
 * 可见范围：v 可见部门，h 隐藏部门，vc 按 vctype 处理的联系人
 */
public class GetVisiblePermissionResInfo implements Serializable {

    private long lastUpdateTime;
    private String[] v;
    private String[] h;
    /**
     * An int with no range check here, which reads 0 when unset.
     */
    private int vctype;
    private String[] vc;

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String[] getV() {
        return v;
    }

    public void setV(String[] v) {
        this.v = v;
    }

    public String[] getH() {
        return h;
    }

    public void setH(String[] h) {
        this.h = h;
    }

    public int getVctype() {
        return vctype;
    }

    public void setVctype(int vctype) {
        this.vctype = vctype;
    }

    public String[] getVc() {
        return vc;
    }

    public void setVc(String[] vc) {
        this.vc = vc;
    }
}
