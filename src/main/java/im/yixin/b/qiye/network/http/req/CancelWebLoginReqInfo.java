/*
 * Request body of two strings, mac and qrcodeType; qrcodeType is a free string rather than an
 * enum, so any value passes unchecked.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class CancelWebLoginReqInfo implements Serializable {

    private String mac;
    private String qrcodeType;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getQrcodeType() {
        return qrcodeType;
    }

    public void setQrcodeType(String qrcodeType) {
        this.qrcodeType = qrcodeType;
    }
}
