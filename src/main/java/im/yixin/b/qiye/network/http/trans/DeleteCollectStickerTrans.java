/*
 * Wraps command 422. encode turns the DeleteCollectStickerReqInfo into JSON, and decode parses the
 * reply into StickerDeleteResInfo rather than NoResInfo, so this delete call returns its own
 * result type.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.DeleteCollectStickerReqInfo;
import im.yixin.b.qiye.network.http.res.StickerDeleteResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 删除收藏贴图
 */
public class DeleteCollectStickerTrans extends FNHttpsTrans {

    public DeleteCollectStickerTrans(DeleteCollectStickerReqInfo reqInfo) {
        super(2000, 2078);
        // setReqData has to run here, because encode has no other source for the request.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, StickerDeleteResInfo.class);
    }

    @Override
    public int getCmd() {
        return 422;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
