/*
 * Records an out-of-office punch. The OuttingPunchParams model from the attendance module is used
 * directly as the request body and serialized to JSON by encode. decode parses the reply into
 * NoResInfo. getCmd reports 774.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.module.attendance.model.OuttingPunchParams;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * 外出打卡
 */
public class DoOuttingPunchTrans extends FNHttpsTrans {

    public DoOuttingPunchTrans(OuttingPunchParams clsDoPunchReqInfo) {
        super(2000, 2174);
        setReqData(clsDoPunchReqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // Unlike the disk trans, which map NoResInfo with the NoCheck variant, this uses the plain
        // buildJsonToContactObj, as DoPunchTrans does.
        return buildJsonToContactObj(strResBody, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        return 774;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
