/*
 * Serializable bean carrying an int device type, a long uid, a long version code and a forceCheck
 * flag. Every field is primitive. An unset request therefore reads device type 0, uid 0, version 0
 * and forceCheck false, never null.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class GetUpgradeReqInfo implements Serializable {

    private int deviceType;
    private long uid;
    private long versionCode;
    private boolean forceCheck;

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isForceCheck() {
        return forceCheck;
    }

    public void setForceCheck(boolean forceCheck) {
        this.forceCheck = forceCheck;
    }
}
