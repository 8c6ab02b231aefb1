/*
 * Type 2 link message whose data maps onto UrlShare. The no-argument constructor is for the
 * parser, the UrlShare one builds an outgoing message, and getLink exposes the value.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.teamsns.model.UrlShare;

/**
 * 链接消息
 */
public final class UrlShareAttachment extends BaseAttachment {

    private UrlShare mUrlShare;

    public UrlShareAttachment(){
        super(2);
    }

    public UrlShareAttachment(UrlShare urlShare) {
        super(2);
        this.mUrlShare = urlShare;
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            // Mapping errors are printed, and mUrlShare keeps whatever it held.
            this.mUrlShare = JSON.toJavaObject(data, UrlShare.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JSONObject packData() {
        return (JSONObject) JSONObject.toJSON(mUrlShare);
    }

    public UrlShare getLink() {
        return mUrlShare;
    }
}
