// Local stand-in for the IM SDK (ImageAttachment): an image file with its size in pixels.
package com.netease.nimlib.sdk.msg.attachment;

import com.alibaba.fastjson.JSONObject;

public class ImageAttachment extends FileAttachment {

    private int width;
    private int height;

    public ImageAttachment() {
    }

    public ImageAttachment(String attach) {
        super(attach);
    }

    @Override
    protected void load(JSONObject json) {
        super.load(json);
        if (json != null) {
            width = json.getIntValue("w");
            height = json.getIntValue("h");
        }
    }

    @Override
    protected JSONObject save(boolean send) {
        JSONObject json = super.save(send);
        json.put("w", width);
        json.put("h", height);
        return json;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
