/*
 * Sends the same ValidPWReqInfo that ValidPWTrans uses, but with different codes, and decodes the
 * reply into UpdatePWResInfo instead of NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.ValidPWReqInfo;
import im.yixin.b.qiye.network.http.res.UpdatePWResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 安全设置校验密码
 */
public class ValidPWForSettingTrans extends FNHttpsTrans {

    public ValidPWForSettingTrans(ValidPWReqInfo reqInfo) {
        super(2000, 2024);
        // The base-class code 2024 differs from the 2007 used by ValidPWTrans for the same request
        // type.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // This result type is shared with UpdatePWTrans.
        return buildJsonToContactObj(strResBody, UpdatePWResInfo.class);
    }

    @Override
    public int getCmd() {
        // Command code 406, returned unchanged on each call.
        return 406;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
