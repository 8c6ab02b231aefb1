/*
 * Type 17 attachment for a forwarded cloud file. Data maps to and from CloudFileForwardModel
 * through fastjson, and setData lets a sender fill it before toJson.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.session.model.CloudFileForwardModel;

public class CloudFileForwardAttachment extends BaseAttachment {
    private CloudFileForwardModel mData;

    public CloudFileForwardAttachment() {
        super(17);
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            // On a mapping error the stack trace is printed and mData is unchanged, so getData may
            // return null.
            mData = JSON.toJavaObject(data, CloudFileForwardModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JSONObject packData() {
        return (JSONObject) JSONObject.toJSON(mData);
    }

    public CloudFileForwardModel getData() {
        return mData;
    }

    public void setData(CloudFileForwardModel data) {
        this.mData = data;
    }
}
