// Local stand-in for the IM SDK (VideoAttachment): a video file with its duration and frame size.
package com.netease.nimlib.sdk.msg.attachment;

import com.alibaba.fastjson.JSONObject;

public class VideoAttachment extends FileAttachment {

    private long duration;
    private int width;
    private int height;

    public VideoAttachment() {
    }

    public VideoAttachment(String attach) {
        super(attach);
    }

    @Override
    protected void load(JSONObject json) {
        super.load(json);
        if (json != null) {
            duration = json.getLongValue("dur");
            width = json.getIntValue("w");
            height = json.getIntValue("h");
        }
    }

    @Override
    protected JSONObject save(boolean send) {
        JSONObject json = super.save(send);
        json.put("dur", duration);
        json.put("w", width);
        json.put("h", height);
        return json;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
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
