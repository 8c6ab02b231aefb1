/*
 * Sends a GetCollectStickersReq as JSON under command 424 and parses the reply into
 * StickersResInfo. Its delete counterpart, DeleteCollectStickerTrans (422), returns
 * StickerDeleteResInfo instead.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.GetCollectStickersReq;
import im.yixin.b.qiye.network.http.res.StickersResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 同步收藏贴图
 */
public class GetCollectStickersTrans extends FNHttpsTrans {

    public GetCollectStickersTrans(GetCollectStickersReq reqInfo) {
        super(2000, 2080);
        // The request is stored so that encode can read it back through getReqData.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // The result is a StickersResInfo; parsing errors go to the caller as HttpDataException.
        return buildJsonToContactObj(strResBody, StickersResInfo.class);
    }

    @Override
    public int getCmd() {
        return 424;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
