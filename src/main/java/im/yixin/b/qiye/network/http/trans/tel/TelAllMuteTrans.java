/*
 * Mutes everyone in an instant meeting. The TelAllMuteReqInfo given to the constructor is sent as
 * JSON, and the reply carries nothing further, so it is read into NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans.tel;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.tel.TelAllMuteReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 即时会议全体静音
 */
public class TelAllMuteTrans extends FNHttpsTrans {

    public TelAllMuteTrans(TelAllMuteReqInfo reqInfo) {
        super(2000, 2116);
        // The stored request is what encode later serializes.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        // A fixed command code for muting all.
        return 611;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
