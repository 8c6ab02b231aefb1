package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSONObject;

/**
 * Type 2001: a "read once" picture; the file fields (path, md5, url, name, size, ext) are kept
 * by the SDK file attachment.
 */
public class SnapChatAttachment extends BaseFileAttachment {

    public SnapChatAttachment() {
        super(2001);
    }

    @Override
    protected void parseData(JSONObject data) {
        loadFileMetaFromJson(data);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        pack(data);
        data.put(KEY_NAME, getDisplayName());
        data.put(KEY_SIZE, getSize());
        data.put(KEY_EXT, getExtension());
        return data;
    }
}
