/*
 * Type 11 attachment carrying a WorkLogModel. It is read through fastjson on parse and written
 * back through it on pack, with getData and setData for access.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.session.model.WorkLogModel;

public class WorkLogAttachment extends BaseAttachment{

    private WorkLogModel data;

    public WorkLogAttachment() {
        super(11);
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            // The parameter shadows the field, so this.data is the model and data is the incoming
            // JSON. Errors are printed and leave the model as it was.
            this.data = JSON.toJavaObject(data, WorkLogModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JSONObject packData() {
        return (JSONObject) JSONObject.toJSON(data);
    }

    public WorkLogModel getData() {
        return data;
    }

    public void setData(WorkLogModel data) {
        this.data = data;
    }
}
