/*
 * Fallback for unrecognised types. parseData keeps the data object as JSON text, and packData
 * parses that text back into an object, so the payload survives a parse-and-pack round trip
 * without a model class.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSONObject;

/**
 * 未识别类型的兜底附件，保存原始 JSON
 */

public class RawJsonAttachment extends BaseAttachment {
    private String content;

    public RawJsonAttachment() {
        super(0);
    }

    @Override
    protected void parseData(JSONObject data) {
        content = data.toJSONString();
    }

    @Override
    protected JSONObject packData() {
        JSONObject obj = null;
        try {
            // If content is null or cannot be parsed, the result is null and toJson writes only
            // the type.
            obj = JSONObject.parseObject(content);
        } catch (Exception e) {
            // do nothing
        }
        return obj;
    }

    public String getContent() {
        return content;
    }
}
