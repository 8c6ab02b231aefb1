/*
 * Type 8 attachment for one news item. It is mapped onto BizNewsSingleInfo on parse and serialized
 * back from it on pack, and it has no setter.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.network.http.res.BizNewsSingleInfo;

public class SingleNewsAttachment extends BaseAttachment {

    private BizNewsSingleInfo singleInfo;

    public SingleNewsAttachment() {
        super(8);
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            // On failure the error is printed, and singleInfo stays null for a fresh instance.
            singleInfo = JSON.toJavaObject(data, BizNewsSingleInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JSONObject packData() {
        return (JSONObject) JSONObject.toJSON(singleInfo);
    }

    public BizNewsSingleInfo getSingleInfo() {
        return singleInfo;
    }

}
