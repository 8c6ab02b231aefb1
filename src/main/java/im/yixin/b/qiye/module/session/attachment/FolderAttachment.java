/*
 * Type 18 attachment holding a FolderModel. parseData maps incoming data onto it, setData supplies
 * one for sending, and packData serializes whichever is current.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.session.model.FolderModel;

public class FolderAttachment extends BaseAttachment {
    private FolderModel mData;

    public FolderAttachment() {
        super(18);
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            // Mapping errors are printed rather than thrown, so the parser still receives this
            // attachment.
            mData = JSON.toJavaObject(data, FolderModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JSONObject packData() {
        return (JSONObject) JSONObject.toJSON(mData);
    }

    public FolderModel getFolderData() {
        return mData;
    }

    public void setData(FolderModel data) {
        this.mData = data;
    }
}
