/*
 * Gives file-backed attachments the same type-and-data envelope and the same fromJson, parseData
 * and packData flow as the plain attachments, while inheriting the SDK's file fields.
 * loadFileMetaFromJson copies the shared file keys into those inherited fields and pack writes
 * three of them back. Both are for subclasses to call from their own parse and pack steps.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

import java.io.Serializable;

public abstract class BaseFileAttachment extends FileAttachment implements Serializable {

    public static final String KEY_EXT = "ext";

    public static final String KEY_PATH = "path";

    public static final String KEY_SIZE = "size";

    public static final String KEY_NAME = "name";

    public static final String KEY_MD5 = "md5";

    public static final String KEY_URL = "url";

    /**
     * Its value is handed to setNosTokenSceneKey rather than stored in a field here.
     */
    public static final String KEY_SCENE = "sen";

    public static final String KEY_FORCE_UPLOAD = "force_upload";

    protected int type;

    public BaseFileAttachment(int type) {
        this.type = type;
    }

    protected abstract void parseData(JSONObject data);
    protected abstract JSONObject packData();

    /**
     * Null data is skipped, so parseData is only reached with an object.
     */
    public void fromJson(JSONObject data) {
        if (data == null) {
            return;
        }
        parseData(data);
    }

    @Override
    public String toJson(boolean send) {
        return AttachmentParser.packData(type, packData());
    }

    public int getType() {
        return type;
    }

    /**
     * Only keys present in data overwrite a field, so values already set survive a partial
     * payload. force_upload is read as a primitive boolean, so a present but null entry becomes
     * false.
     */
    public void loadFileMetaFromJson(JSONObject data){
        if(null == data){
            return;
        }
        if (data.containsKey(KEY_PATH)) {
            this.path = data.getString(KEY_PATH);
        }
        if (data.containsKey(KEY_MD5)) {
            this.md5 = data.getString(KEY_MD5);
        }
        if (data.containsKey(KEY_URL)) {
            this.url = data.getString(KEY_URL);
        }
        if (data.containsKey(KEY_NAME)) {
            this.displayName = data.getString(KEY_NAME);
        }
        if (data.containsKey(KEY_SIZE)) {
            this.size = data.getLong(KEY_SIZE);
        }
        if (data.containsKey(KEY_EXT)) {
            this.extension = data.getString(KEY_EXT);
        }
        if (data.containsKey(KEY_SCENE)) {
            setNosTokenSceneKey(data.getString(KEY_SCENE));
        }
        if (data.containsKey(KEY_FORCE_UPLOAD)) {
            this.forceUpload = data.getBooleanValue(KEY_FORCE_UPLOAD);
        }
    }

    /**
     * Writes path, md5 and url only. Name, size, ext, scene and force_upload are not written by
     * this method.
     */
    public void pack(JSONObject data) {
        if (data == null) {
            return;
        }
        data.put(KEY_PATH, this.path);
        data.put(KEY_MD5, this.md5);
        data.put(KEY_URL, this.url);
    }
}
