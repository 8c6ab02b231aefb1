/*
 * Sends an array of long ids and parses the reply into StickersResInfo. It is the one class here
 * that writes its own JSON with fastjson instead of serializing a request object through
 * FNHttpsParser.
 */
package im.yixin.b.qiye.network.http.trans;

import com.alibaba.fastjson.JSONObject;
import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.res.StickersResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 收藏贴图排序
 */
public class MoveCollectStickerTrans extends FNHttpsTrans {

    public MoveCollectStickerTrans(long[] ids) {
        super(2000, 2079);
        setReqData(ids);
    }

    @Override
    public Object encode() {
        // The ids go out in their new order, under "ids".
        JSONObject obj = new JSONObject();
        obj.put("ids", getReqData());
        // fastjson writes a long array as a JSON array, so ids {3, 1, 2} become {"ids":[3,1,2]}.
        return obj.toJSONString();
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, StickersResInfo.class);
    }

    @Override
    public int getCmd() {
        return 423;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
