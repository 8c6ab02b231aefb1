// Local stand-in for the IM SDK (FileAttachment): a file kept by its local path and its stored address (url).
package com.netease.nimlib.sdk.msg.attachment;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;

import java.io.File;

public class FileAttachment implements MsgAttachment {

    protected String path;
    protected long size;
    protected String md5;
    protected String url;
    protected String displayName;
    protected String extension;
    protected boolean forceUpload;
    protected String nosTokenSceneKey;

    public FileAttachment() {
    }

    public FileAttachment(String attach) {
        load(JSONObject.parseObject(attach));
    }

    protected void load(JSONObject json) {
        if (json == null) {
            return;
        }
        path = json.getString("path");
        size = json.getLongValue("size");
        md5 = json.getString("md5");
        url = json.getString("url");
        displayName = json.getString("name");
        extension = json.getString("ext");
        nosTokenSceneKey = json.getString("sen");
        forceUpload = json.getBooleanValue("force_upload");
    }

    protected JSONObject save(boolean send) {
        JSONObject json = new JSONObject();
        if (!send) {
            json.put("path", path);
        }
        json.put("size", size);
        json.put("md5", md5);
        json.put("url", url);
        json.put("name", displayName);
        json.put("ext", extension);
        json.put("sen", nosTokenSceneKey);
        json.put("force_upload", forceUpload);
        return json;
    }

    @Override
    public String toJson(boolean send) {
        return save(send).toJSONString();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Where a downloaded copy of this file is kept: the SDK's file folder, named by the file's md5. */
    public String getPathForSave() {
        if (md5 == null || md5.isEmpty()) {
            return path;
        }
        String name = extension == null || extension.isEmpty() ? md5 : md5 + "." + extension;
        return new File(NIMClient.getSdkStorageDirPath(), "file/" + name).getPath();
    }

    /** Where a thumbnail of this file is kept: the SDK's thumb folder, named like the saved copy. */
    public String getThumbPathForSave() {
        String save = getPathForSave();
        String name = save == null ? Integer.toHexString(System.identityHashCode(this)) : new File(save).getName();
        return new File(NIMClient.getSdkStorageDirPath(), "thumb/" + name).getPath();
    }

    /** The thumbnail where one was saved, else the file itself. */
    public String getThumbPath() {
        String thumb = getThumbPathForSave();
        if (new File(thumb).exists()) {
            return thumb;
        }
        return path != null && new File(path).exists() ? path : getPathForSave();
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /** The file's name without its extension (the app adds getExtension() to it). */
    public String getFileName() {
        String name = path == null ? null : new File(path).getName();
        return name != null && extension != null && !extension.isEmpty() && name.endsWith("." + extension)
                ? name.substring(0, name.length() - extension.length() - 1) : name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setNosTokenSceneKey(String nosTokenSceneKey) {
        this.nosTokenSceneKey = nosTokenSceneKey;
    }
}
