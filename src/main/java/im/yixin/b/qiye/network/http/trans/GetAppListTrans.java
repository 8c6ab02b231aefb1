/*
 * Wraps command 410. The GetAppListReqInfo from the constructor is turned into JSON, and the reply
 * is parsed into GetAppListResInfo, which the caller casts from the Object returned by decode.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.GetAppListReqInfo;
import im.yixin.b.qiye.network.http.res.GetAppListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取应用列表
 */
public class GetAppListTrans extends FNHttpsTrans {

    public GetAppListTrans(GetAppListReqInfo reqInfo) {
        super(2000, 2025);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, GetAppListResInfo.class);
    }

    @Override
    public int getCmd() {
        return 410;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        // Supplies no extra properties, returning null rather than an empty map.
        return null;
    }
}
