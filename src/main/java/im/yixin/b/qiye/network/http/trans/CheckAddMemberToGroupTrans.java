/*
 * Wraps command 702. encode turns the CheckAddMemberToGroupReqInfo given to the constructor into
 * JSON, and decode reads the reply as NoResInfo. It is one of four check calls here, numbered 700
 * to 703, that share this shape.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.CheckAddMemberToGroupReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 检查能否拉人入群
 */
public class CheckAddMemberToGroupTrans extends FNHttpsTrans {

    public CheckAddMemberToGroupTrans(CheckAddMemberToGroupReqInfo reqInfo) {
        super(2000, 2019);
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
        return 702;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        // Returns null instead of an empty map, so no extra properties are supplied for this call.
        return null;
    }
}
