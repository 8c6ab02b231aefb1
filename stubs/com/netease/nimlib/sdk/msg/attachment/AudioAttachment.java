// Local stand-in for the IM SDK (AudioAttachment): a recorded audio file with its duration in ms.
package com.netease.nimlib.sdk.msg.attachment;

import com.alibaba.fastjson.JSONObject;

public class AudioAttachment extends FileAttachment {

    private long duration;

    public AudioAttachment() {
    }

    public AudioAttachment(String attach) {
        super(attach);
    }

    @Override
    protected void load(JSONObject json) {
        super.load(json);
        if (json != null) {
            duration = json.getLongValue("dur");
        }
    }

    @Override
    protected JSONObject save(boolean send) {
        JSONObject json = super.save(send);
        json.put("dur", duration);
        return json;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
