/*
 * Type 5 attachment carrying a cloud disk TeamFileMeta. The parser fills it through parseData, and
 * outgoing messages set it with setTeamFileMeta before toJson packs it.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;

public class CloudDiskAttachment extends BaseAttachment{

    protected TeamFileMeta mCloudDiskItem;

    public CloudDiskAttachment() {
        super(5);
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            // A failed mapping is printed and leaves mCloudDiskItem unchanged. While it is null,
            // packData gives null and the envelope has only the type.
            mCloudDiskItem = JSON.toJavaObject(data, TeamFileMeta.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JSONObject packData() {
        return (JSONObject) JSONObject.toJSON(mCloudDiskItem);
    }

    public void setTeamFileMeta(TeamFileMeta fileMeta) {
        this.mCloudDiskItem = fileMeta;
    }

    public TeamFileMeta getTeamFileMeta() {
        return mCloudDiskItem;
    }
}
