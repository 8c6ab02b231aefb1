/*
 * Turns a QueryWebListReqInfo into a JSON body and parses the reply into QueryWebListResInfo. The
 * constructor stores the request, encode serializes it through FNHttpsParser, and decode depends
 * only on the body it receives.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.QueryWebListReqInfo;
import im.yixin.b.qiye.network.http.res.QueryWebListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取web应用列表
 */
public class QueryWebListTrans extends FNHttpsTrans {

    public QueryWebListTrans(QueryWebListReqInfo reqInfo) {
        super(2000, 2026);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, QueryWebListResInfo.class);
    }

    /**
     * 900 differs from every other command returned by the classes shown, including
     * GetTicketTrans's 901.
     */
    @Override
    public int getCmd() {
        return 900;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
