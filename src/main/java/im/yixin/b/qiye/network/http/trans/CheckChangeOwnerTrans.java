/*
 * Sends a CheckChangeOwnerReqInfo as JSON under command 701 and decodes the reply, which carries
 * no payload, into NoResInfo. encode depends on setReqData having run in the constructor.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.CheckChangeOwnerReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 检查能否转让群主
 */
public class CheckChangeOwnerTrans extends FNHttpsTrans {

    public CheckChangeOwnerTrans(CheckChangeOwnerReqInfo reqInfo) {
        super(2000, 2018);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        // Serializes whatever getReqData returns, which is the CheckChangeOwnerReqInfo stored at
        // construction unless it is replaced later.
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        return 701;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
