/*
 * Wraps command 703. The CheckAddAdminsReqInfo given at construction is serialized to JSON, and
 * the reply is parsed into NoResInfo, the same result type used by the other check calls in this
 * package.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.CheckAddAdminsReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 检查能否添加管理员
 */
public class CheckAddAdminsTrans extends FNHttpsTrans {

    public CheckAddAdminsTrans(CheckAddAdminsReqInfo reqInfo) {
        // The two codes are passed to FNHttpsTrans as given. The request data is set straight
        // after, so it is in place before encode runs.
        super(2000, 2020);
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
        return 703;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
