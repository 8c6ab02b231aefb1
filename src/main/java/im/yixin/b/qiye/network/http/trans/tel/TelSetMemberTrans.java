/*
 * Sets the state of a member in an instant meeting. The TelSetMemberReqInfo given to the
 * constructor is sent as JSON, and the data-less reply is read into NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans.tel;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.tel.TelSetMemberReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 设置即时会议成员状态
 */
public class TelSetMemberTrans extends FNHttpsTrans {

    public TelSetMemberTrans(TelSetMemberReqInfo reqInfo) {
        super(2000, 2096);
        // encode serializes whatever request is stored here.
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
        // A fixed command code for setting a member's state.
        return 568;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
