/*
 * Asks the server to send a phone verification code. One class serves two commands, chosen by the
 * isLogined flag fixed at construction. The SendCodeReqInfo is encoded through
 * FNHttpsParser.buildObjToJson, and the reply is mapped onto NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.SendCodeReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class SendCodeTrans extends FNHttpsTrans {

    // 是否是登录后发手机验证码接口
    private boolean isLogined = false;

    public SendCodeTrans(SendCodeReqInfo reqData, boolean isLogined) {
        super(2000, 2005);
        setReqData(reqData);
        this.isLogined = isLogined;
    }

    /**
     * Defaults to the not-logged-in form, so getCmd returns 0x67 (103).
     */
    public SendCodeTrans(SendCodeReqInfo reqData) {
        this(reqData, false);
    }

    @Override
    public int getCmd() {
        // For example, new SendCodeTrans(req, true) sends command 0x1c4 (452). The flag has no
        // setter, so the choice cannot change after construction.
        return isLogined ? 0x0001c4/*452*/ : 0x00000067/*103*/;
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String result) throws HttpDataException {
        return buildJsonToContactObj(result, NoResInfo.class);
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
