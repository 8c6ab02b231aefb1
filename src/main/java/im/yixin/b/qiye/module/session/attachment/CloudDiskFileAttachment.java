/*
 * Type 6 counterpart of CloudDiskAttachment with the same TeamFileMeta mapping, but with no
 * accessor for its protected field.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;

public class CloudDiskFileAttachment extends BaseAttachment{

    protected TeamFileMeta mCloudDiskItem;

    public CloudDiskFileAttachment() {
        super(6);
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            // Mapping failures are printed and swallowed, leaving the field as it was.
            mCloudDiskItem = JSON.toJavaObject(data, TeamFileMeta.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JSONObject packData() {
        return (JSONObject) JSONObject.toJSON(mCloudDiskItem);
    }
}
