/*
 * Sends a GetBatchUserInfoReqInfo as JSON under command 449 and decodes the reply into
 * GetBetchUserInfoListResInfo. The constructor stores the request that encode serializes.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.GetBatchUserInfoReqInfo;
import im.yixin.b.qiye.network.http.res.GetBetchUserInfoListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 批量获取用户信息
 */
public class GetBatchUserInfoTrans extends FNHttpsTrans {

    public GetBatchUserInfoTrans(GetBatchUserInfoReqInfo reqInfo) {
        super(2000, 2081);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // The decoded type is GetBetchUserInfoListResInfo, so casting the result to any other
        // class fails at run time.
        return buildJsonToContactObj(strResBody, GetBetchUserInfoListResInfo.class);
    }

    @Override
    public int getCmd() {
        return 449;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
