/*
 * Checks a scanned login QR code with a signed GET request that sends no body and no extra
 * properties, and reads the reply into NoResInfo. loginType is never sent: the caller sets it on
 * this object and reads it back afterwards.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNSignGetHttpsTrans;

import java.util.HashMap;

/**
 * 校验扫码登录的二维码（验签地址）
 */
public class ValidQRSTrans extends FNSignGetHttpsTrans {

    /**
     * Which client the scanned code logs in; handed on to the confirm screen.
     */
    private int loginType;

    public ValidQRSTrans() {
        super(1000, 1002);
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    @Override
    public Object encode() {
        // A GET sends no body, so encode yields null.
        return null;
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        // The command comes from the SCMD table of FNHttpsPolicy, not from a literal as in the
        // other transactions.
        return FNHttpsPolicy.SCMD.VALID_QR;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        // Null here means no extra properties; the email transactions use this method for their
        // headers.
        return null;
    }
}
