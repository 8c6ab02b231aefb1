/*
 * Sends a TSCountReqInfo as JSON and parses the reply into TSCountResInfo, overriding only the
 * encode, decode, command and property hooks of FNHttpsTrans.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.TSCountReqInfo;
import im.yixin.b.qiye.network.http.res.TSCountResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 团队动态红点统计
 */
public class TSCountTrans extends FNHttpsTrans {

    public TSCountTrans(TSCountReqInfo reqInfo) {
        // The request has to be stored here, because encode reads it back through getReqData.
        super(2000, 2040);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // Unlike the delete and put transactions, the reply is parsed into a dedicated result
        // type.
        return buildJsonToContactObj(strResBody, TSCountResInfo.class);
    }

    @Override
    public int getCmd() {
        return 529;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
