/*
 * Type 13 attachment carrying a WorkFlowModel. fastjson maps it from data when parsed and
 * serializes it from the field when packed, and setData fills it for sending.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.session.model.WorkFlowModel;

public class WorkFlowAttachment extends BaseAttachment {
    private WorkFlowModel mWorkFlowModel;

    public WorkFlowAttachment() {
        super(13);
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            // A failed mapping is printed and leaves the model unchanged. While the model is null,
            // packData gives null.
            mWorkFlowModel = JSON.toJavaObject(data, WorkFlowModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JSONObject packData() {
        return (JSONObject) JSONObject.toJSON(mWorkFlowModel);
    }

    public WorkFlowModel getData() {
        return mWorkFlowModel;
    }

    public void setData(WorkFlowModel workFlowModel) {
        this.mWorkFlowModel = workFlowModel;
    }
}
