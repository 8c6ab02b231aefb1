/*
 * Fetches the details of one instant meeting. The TelGetNowInfoReqInfo passed in is stored,
 * serialized to JSON by encode, and the reply is parsed into TelGetNowInfoResInfo.
 */
package im.yixin.b.qiye.network.http.trans.tel;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.tel.TelGetNowInfoReqInfo;
import im.yixin.b.qiye.network.http.res.tel.TelGetNowInfoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取即时会议信息
 */
public class TelGetNowInfoTrans extends FNHttpsTrans {

    public TelGetNowInfoTrans(TelGetNowInfoReqInfo reqInfo) {
        super(2000, 2094);
        // Stored so that encode can read it back through getReqData.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, TelGetNowInfoResInfo.class);
    }

    @Override
    public int getCmd() {
        // A fixed command code for meeting details.
        return 566;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
