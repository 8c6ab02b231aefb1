/*
 * Serializable bean holding one int version number, which reads 0 until setVersion is called.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class ProtocolVersionReq implements Serializable {

    private int version;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
