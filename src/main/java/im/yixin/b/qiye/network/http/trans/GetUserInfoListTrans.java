/*
 * Serializes a GetInfoUserListReqInfo to JSON and parses the reply into GetUserInfoListResInfo.
 * encode uses the object stored by the constructor, and decode uses only the body passed in.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.GetInfoUserListReqInfo;
import im.yixin.b.qiye.network.http.res.GetUserInfoListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取同事列表
 */
public class GetUserInfoListTrans extends FNHttpsTrans {

    public GetUserInfoListTrans(GetInfoUserListReqInfo reqInfo) {
        super(2000, 2010);
        setReqData(reqInfo);
    }

    /**
     * FNHttpsParser.buildObjToJson produces the JSON text on each call to encode; no encoded body
     * is cached in this class.
     */
    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, GetUserInfoListResInfo.class);
    }

    @Override
    public int getCmd() {
        return 443;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
