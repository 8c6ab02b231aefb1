/*
 * Base for the attachments that carry a JSON payload. The parser constructs a subclass, whose
 * constructor fixes its type code, and then calls fromJson, which passes non-null data to
 * parseData. toJson asks packData for the data and wraps it with the type.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public abstract class BaseAttachment implements MsgAttachment {
    protected int type;

    public BaseAttachment(int type) {
        this.type = type;
    }

    /**
     * The send flag is not used, so the output is the same either way.
     */
    @Override
    public String toJson(boolean send) {
        return AttachmentParser.packData(type, packData());
    }

    protected abstract void parseData(JSONObject data);

    protected abstract JSONObject packData();

    public void fromJson(JSONObject data) {
        if (data == null) {
            return;
        }
        parseData(data);
    }

    public int getType() {
        return type;
    }
}
