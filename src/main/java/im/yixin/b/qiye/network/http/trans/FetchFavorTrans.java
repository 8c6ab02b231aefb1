/*
 * Sends a FetchFavorReqInfo as JSON under command 432 and parses the reply into FetchFavorResInfo
 * for the caller. It runs in the same order as the other calls: set the request data, serialize
 * it, then parse the body string.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.FetchFavorReqInfo;
import im.yixin.b.qiye.network.http.res.FetchFavorResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 同步收藏列表
 */
public class FetchFavorTrans extends FNHttpsTrans {

    public FetchFavorTrans(FetchFavorReqInfo reqInfo) {
        super(2000, 2089);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // The caller casts the Object result to FetchFavorResInfo.
        return buildJsonToContactObj(strResBody, FetchFavorResInfo.class);
    }

    @Override
    public int getCmd() {
        return 432;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
