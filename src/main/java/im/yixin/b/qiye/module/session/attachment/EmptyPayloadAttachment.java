/*
 * Type 1001 message with no payload. Incoming data is ignored and packData returns null, so toJson
 * writes only the type key.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSONObject;

public class EmptyPayloadAttachment extends BaseAttachment {
    public EmptyPayloadAttachment() {
        super(1001);
    }

    @Override
    protected void parseData(JSONObject data) {
        // do nothing
    }

    @Override
    protected JSONObject packData() {
        return null;
    }
}
