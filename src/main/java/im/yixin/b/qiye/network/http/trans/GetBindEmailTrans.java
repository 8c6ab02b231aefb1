/*
 * Sends a GetBindEmailReqInfo as JSON under command 540 and parses the reply into
 * GetBindEmailResInfo. The constructor stores the request, encode serializes it, and decode turns
 * the body string into the result.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.GetBindEmailReqInfo;
import im.yixin.b.qiye.network.http.res.GetBindEmailResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取绑定邮箱
 */
public class GetBindEmailTrans extends FNHttpsTrans {

    public GetBindEmailTrans(GetBindEmailReqInfo reqInfo) {
        super(2000, 2052);
        // This has to happen before encode, which serializes whatever getReqData holds.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // Any HttpDataException from parsing is passed on to the caller; the result is cast to
        // GetBindEmailResInfo.
        return buildJsonToContactObj(strResBody, GetBindEmailResInfo.class);
    }

    @Override
    public int getCmd() {
        return 540;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
