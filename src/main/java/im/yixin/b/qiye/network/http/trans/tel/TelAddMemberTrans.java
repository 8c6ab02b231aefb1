/*
 * Adds members to an instant meeting. The TelAddMemberReqInfo from the constructor is stored as
 * request data, turned into JSON by encode, and the reply is parsed into TelAddMemberResInfo. No
 * extra properties are set.
 */
package im.yixin.b.qiye.network.http.trans.tel;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.tel.TelAddMemberReqInfo;
import im.yixin.b.qiye.network.http.res.tel.TelAddMemberResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 即时会议加人
 */
public class TelAddMemberTrans extends FNHttpsTrans {

    public TelAddMemberTrans(TelAddMemberReqInfo reqInfo) {
        super(2000, 2095);
        // encode reads this back through getReqData, so the request exists only from here.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, TelAddMemberResInfo.class);
    }

    @Override
    public int getCmd() {
        // A fixed command code for adding members.
        return 567;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
