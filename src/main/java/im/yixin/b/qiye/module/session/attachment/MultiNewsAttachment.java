/*
 * Carries several news items as type 9, whose wire data is a bare array. The parser wraps the
 * array as {"infos": [...]}, parseData maps that onto BizNewsMultiInfo, and toJson unwraps it back
 * into an array envelope.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.network.http.res.BizNewsMultiInfo;

public class MultiNewsAttachment extends BaseAttachment {
    private BizNewsMultiInfo multiInfos;

    public MultiNewsAttachment() {
        super(9);
    }


    @Override
    protected void parseData(JSONObject data) {
        try {
            // Goes through JSON text and parseObject to reach BizNewsMultiInfo.
            multiInfos = JSONObject.parseObject(data.toJSONString(), BizNewsMultiInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JSONObject packData() {
        return null;
    }

    @Override
    public String toJson(boolean send) {
        // Builds the envelope from multiInfos directly, bypassing packData. With nothing parsed,
        // an empty array is sent as the data for type 9.
        JSONArray array = multiInfos != null ? (JSONArray) JSONArray.toJSON(multiInfos.getInfos()) : new JSONArray();
        return AttachmentParser.packData(type, array);
    }

    public BizNewsMultiInfo getMultiInfos() {
        return multiInfos;
    }
}
