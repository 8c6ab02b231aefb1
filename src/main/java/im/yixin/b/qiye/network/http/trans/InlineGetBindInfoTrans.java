/*
 * Sends an InlineGetBindInfoReqInfo as JSON and turns the answer into InlineGetBindInfoResInfo.
 * Construction stores the request, encode serializes it through FNHttpsParser, and decode needs
 * nothing but the response body.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.InlineGetBindInfoReqInfo;
import im.yixin.b.qiye.network.http.res.InlineGetBindInfoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取内部邮箱绑定信息
 */
public class InlineGetBindInfoTrans extends FNHttpsTrans {

    public InlineGetBindInfoTrans(InlineGetBindInfoReqInfo reqInfo) {
        super(2000, 2067);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, InlineGetBindInfoResInfo.class);
    }

    /**
     * 415 is distinct from 412, 413 and 414, which the bind, unbind and auth classes return.
     */
    @Override
    public int getCmd() {
        return 415;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
