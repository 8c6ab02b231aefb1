/*
 * Starts an instant meeting again. The TelRecreateNowReqInfo passed in is sent as JSON, and the
 * reply is parsed into TelCreateNowResInfo, the same result class that creating a meeting uses.
 */
package im.yixin.b.qiye.network.http.trans.tel;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.tel.TelRecreateNowReqInfo;
import im.yixin.b.qiye.network.http.res.tel.TelCreateNowResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 重新发起即时会议
 */
public class TelRecreateNowTrans extends FNHttpsTrans {

    public TelRecreateNowTrans(TelRecreateNowReqInfo reqInfo) {
        super(2000, 2093);
        // Stored so that encode can serialize it later.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // The reply shares the shape of a fresh creation, so the creation result class is reused.
        return buildJsonToContactObj(strResBody, TelCreateNowResInfo.class);
    }

    @Override
    public int getCmd() {
        return 565;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
