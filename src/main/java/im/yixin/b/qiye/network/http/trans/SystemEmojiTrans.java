/*
 * Fetches the list of system stickers as command 0x1cc (460). The SystemEmojiReqInfo from the
 * constructor is encoded through FNHttpsParser.buildObjToJson, and decode maps the reply onto
 * SystemEmoji using the checking decoder.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.module.sticker.model.SystemEmoji;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.SystemEmojiReqInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * 获取系统贴图列表
 *
 */
public class SystemEmojiTrans extends FNHttpsTrans {

    /**
     * Stores the request so encode can read it back through getReqData.
     */
    public SystemEmojiTrans(SystemEmojiReqInfo reqData) {
        super(2000, 2161);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String result) throws HttpDataException {
        return buildJsonToContactObj(result, SystemEmoji.class);
    }

    @Override
    public int getCmd() {
        return 0x0001cc; //460;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
