/*
 * Sends a GetVisiblePermissionReqInfo as a JSON body and parses the answer into
 * GetVisiblePermissionResInfo. The work is split three ways: the constructor stores the request,
 * encode builds the JSON through FNHttpsParser, and decode parses the response.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.GetVisiblePermissionReqInfo;
import im.yixin.b.qiye.network.http.res.GetVisiblePermissionResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取可见范围
 */
public class GetVisiblePermissionTrans extends FNHttpsTrans {

    public GetVisiblePermissionTrans(GetVisiblePermissionReqInfo reqInfo) {
        super(2000, 2122);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, GetVisiblePermissionResInfo.class);
    }

    @Override
    public int getCmd() {
        return 450;
    }

    /**
     * Returns null instead of a map, so no per-request properties are set by this class.
     */
    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
