/*
 * Sends a GetDepartmentReqInfo as JSON under command 444 and parses the reply into
 * GetDepartmentResInfo. The request is fixed at construction, and getPropertys adds no extra
 * properties.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.GetDepartmentReqInfo;
import im.yixin.b.qiye.network.http.res.GetDepartmentResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取部门
 */
public class GetDepartmentTrans extends FNHttpsTrans {

    public GetDepartmentTrans(GetDepartmentReqInfo reqInfo) {
        super(2000, 2118);
        // Stored here so that encode, which only reads getReqData, has a request to serialize.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // The result is a GetDepartmentResInfo, which the caller casts from Object.
        return buildJsonToContactObj(strResBody, GetDepartmentResInfo.class);
    }

    @Override
    public int getCmd() {
        return 444;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
