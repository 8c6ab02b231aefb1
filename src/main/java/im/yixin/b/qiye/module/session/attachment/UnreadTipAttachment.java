package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSONObject;

/**
 * Type 2003: the local-only divider row between the messages already read and the roaming ones;
 * it carries no payload.
 */
public class UnreadTipAttachment extends BaseAttachment {

    public UnreadTipAttachment() {
        super(2003);
    }

    @Override
    protected void parseData(JSONObject data) {
    }

    @Override
    protected JSONObject packData() {
        return new JSONObject();
    }
}
