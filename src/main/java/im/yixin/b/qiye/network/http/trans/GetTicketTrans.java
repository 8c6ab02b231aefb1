/*
 * Sends a GetTicketReqInfo as JSON and decodes the response into GetTicketResInfo. encode reads
 * only the request stored at construction, and decode reads only the response text passed in, so
 * the two methods share no other state.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.GetTicketReqInfo;
import im.yixin.b.qiye.network.http.res.GetTicketResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取应用票据
 */
public class GetTicketTrans extends FNHttpsTrans {

    public GetTicketTrans(GetTicketReqInfo reqInfo) {
        super(2000, 2029);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // Any HttpDataException from mapping the body onto GetTicketResInfo passes up uncaught.
        return buildJsonToContactObj(strResBody, GetTicketResInfo.class);
    }

    @Override
    public int getCmd() {
        return 901;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
