package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSONObject;

/**
 * Type 1000: the local-only head message of a team session (the team logo row); it carries no
 * payload.
 */
public class SessionInfoRequest extends BaseAttachment {

    public SessionInfoRequest() {
        super(1000);
    }

    @Override
    protected void parseData(JSONObject data) {
    }

    @Override
    protected JSONObject packData() {
        return new JSONObject();
    }
}
