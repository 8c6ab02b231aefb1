/*
 * Sends an UpdatePermissionReqInfo as JSON. The reply is decoded onto NoResInfo with the no-check
 * parse, so only the stored code and message describe the result. isSuccess compares that code
 * with 200, and getCmd selects the endpoint URL.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.UpdatePermissionReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * 修改权限
 */
public class UpdatePermissionTrans extends FNHttpsTrans {

    public UpdatePermissionTrans(UpdatePermissionReqInfo reqInfo) {
        super(2000, 2160);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String content) throws HttpDataException {
        // Empty content throws HttpDataException before any parsing.
        return buildJsonToContactObjNoCheck(content, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        return 741;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
