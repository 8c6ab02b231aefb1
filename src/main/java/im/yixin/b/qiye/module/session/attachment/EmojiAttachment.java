/*
 * Type 7 message whose data maps onto EmojiInfo. The no-argument constructor serves the parser,
 * which then calls fromJson, while the EmojiInfo constructor builds an outgoing message ready for
 * toJson.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.network.http.res.EmojiInfo;

/**
 * 表情消息
 */
public final class EmojiAttachment extends BaseAttachment {

    private EmojiInfo mEmojiInfo;

    public EmojiAttachment(){
        super(7);
    }

    public EmojiAttachment(EmojiInfo emojiInfo) {
        super(7);
        this.mEmojiInfo = emojiInfo;
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            // A failed mapping is printed and leaves mEmojiInfo unchanged.
            this.mEmojiInfo = JSON.toJavaObject(data, EmojiInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JSONObject packData() {
        return (JSONObject) JSONObject.toJSON(mEmojiInfo);
    }

    public EmojiInfo getEmojiInfoData() {
        return mEmojiInfo;
    }
}
