/*
 * Serializable bean holding one verification code string, which its accessors store and return
 * unchanged.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class ExportInfoScanQrCodeReq implements Serializable {

    private String verifyCode;

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
