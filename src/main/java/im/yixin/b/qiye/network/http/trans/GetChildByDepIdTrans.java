/*
 * Wraps command 445. encode serializes the GetChildByDepIdReqInfo, and decode parses the reply
 * into GetChildByDepIdResInfo. It sits next to GetDepartmentTrans (444), which follows the same
 * steps with its own request and result types.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.GetChildByDepIdReqInfo;
import im.yixin.b.qiye.network.http.res.GetChildByDepIdResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取部门下的子部门和成员
 */
public class GetChildByDepIdTrans extends FNHttpsTrans {

    public GetChildByDepIdTrans(GetChildByDepIdReqInfo reqInfo) {
        super(2000, 2119);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // The caller casts the Object result to GetChildByDepIdResInfo.
        return buildJsonToContactObj(strResBody, GetChildByDepIdResInfo.class);
    }

    @Override
    public int getCmd() {
        return 445;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
