/*
 * Defines one HTTPS transaction. The constructor stores an AddCollectStickerReqInfo, encode turns
 * it into JSON, and decode parses the reply body into a StickerItemResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.AddCollectStickerReqInfo;
import im.yixin.b.qiye.network.http.res.StickerItemResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 添加收藏贴图
 */
public class AddCollectStickerTrans extends FNHttpsTrans {

    public AddCollectStickerTrans(AddCollectStickerReqInfo reqInfo) {
        super(2000, 2077);
        // encode later reads the request back through getReqData, so the request must be stored
        // before the transaction is encoded.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, StickerItemResInfo.class);
    }

    @Override
    public int getCmd() {
        return 421;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
