/*
 * Same as EmptyPayloadAttachment but for type 1002. Data is ignored on parse and omitted on pack,
 * leaving an envelope with only the type.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSONObject;

public class EmptyPayloadAttachmentB extends BaseAttachment {
    public EmptyPayloadAttachmentB() {
        super(1002);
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
