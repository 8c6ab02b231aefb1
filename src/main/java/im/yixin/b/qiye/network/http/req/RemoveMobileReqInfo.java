/*
 * Serializable bean holding one mac string, which stays null until setMac is called.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class RemoveMobileReqInfo implements Serializable {

    private String mac;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
