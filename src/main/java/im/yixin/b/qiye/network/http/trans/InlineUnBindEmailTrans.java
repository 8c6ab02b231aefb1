/*
 * Serializes an InlineUnBindEmailReqInfo and, like InlineBindEmailTrans, returns the response
 * through buildJsonToString instead of a response class. The decoded value is therefore text
 * rather than a ResInfo object.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.InlineUnBindEmailReqInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 解绑内部邮箱
 */
public class InlineUnBindEmailTrans extends FNHttpsTrans {

    /**
     * No response class is imported, since decode never names one.
     */
    public InlineUnBindEmailTrans(InlineUnBindEmailReqInfo reqInfo) {
        super(2000, 2065);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // The raw "result" text is kept as the result data.
        return buildJsonToString(strResBody);
    }

    @Override
    public int getCmd() {
        return 413;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
