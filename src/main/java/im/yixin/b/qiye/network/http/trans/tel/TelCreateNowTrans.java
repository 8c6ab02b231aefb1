/*
 * Creates an instant meeting. The TelCreateNowReqInfo passed in is stored, serialized to JSON by
 * encode, and the reply is read into TelCreateNowResInfo, which TelRecreateNowTrans uses as well.
 */
package im.yixin.b.qiye.network.http.trans.tel;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.tel.TelCreateNowReqInfo;
import im.yixin.b.qiye.network.http.res.tel.TelCreateNowResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 创建即时会议
 */
public class TelCreateNowTrans extends FNHttpsTrans {

    public TelCreateNowTrans(TelCreateNowReqInfo reqInfo) {
        super(2000, 2092);
        // encode depends on this stored request, so it is set at construction.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, TelCreateNowResInfo.class);
    }

    @Override
    public int getCmd() {
        // A fixed command code for creating a meeting.
        return 564;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
