/*
 * Serializes an InlineEmailAuthReqInfo to JSON and parses the reply into InlineEmailAuthResInfo.
 * Among the inline email classes here, this one and InlineGetBindInfoTrans return typed objects,
 * while the bind and unbind classes return text.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.InlineEmailAuthReqInfo;
import im.yixin.b.qiye.network.http.res.InlineEmailAuthResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 内部邮箱登录授权
 */
public class InlineEmailAuthTrans extends FNHttpsTrans {

    public InlineEmailAuthTrans(InlineEmailAuthReqInfo reqInfo) {
        super(2000, 2066);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * Parsing and its failures belong to buildJsonToContactObj, and any HttpDataException it
     * raises is not caught here.
     */
    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, InlineEmailAuthResInfo.class);
    }

    @Override
    public int getCmd() {
        return 414;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
