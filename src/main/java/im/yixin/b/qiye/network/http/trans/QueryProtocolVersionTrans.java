/*
 * Asks the server for protocol version data as command 0x1e7 (487). The ProtocolVersionReq is
 * encoded through FNHttpsParser.buildObjToJson, and the reply is logged, then mapped onto
 * ProtocolVersionResp.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.ProtocolVersionReq;
import im.yixin.b.qiye.network.http.res.ProtocolVersionResp;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * 查询协议版本
 *
 */
public class QueryProtocolVersionTrans extends FNHttpsTrans {

    public QueryProtocolVersionTrans(ProtocolVersionReq reqData) {
        super(2000, 2180);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String result) throws HttpDataException {
        // Logged before decoding, so the raw reply is recorded even if the decode below throws
        // HttpDataException.
        Logger.log("QueryProtocolVersionTrans resp : " + result);
        return buildJsonToContactObj(result, ProtocolVersionResp.class);
    }

    @Override
    public int getCmd() {
        return 0x0001e7; //487;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
