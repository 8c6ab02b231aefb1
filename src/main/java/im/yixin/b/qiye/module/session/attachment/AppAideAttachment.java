/*
 * Type 1 attachment whose data maps onto AppAideInfo. parseData fills the mAppAide field inherited
 * from AppAideAttachmentBase, and packData turns that field back into a JSON object.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.network.http.res.AppAideInfo;

public class AppAideAttachment extends AppAideAttachmentBase {
    public AppAideAttachment() {
        super(1);
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            // If mapping fails, the stack trace is printed and mAppAide keeps its previous value,
            // which is null on a parser-made instance.
            mAppAide = JSON.toJavaObject(data, AppAideInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JSONObject packData() {
        return (JSONObject) JSONObject.toJSON(mAppAide);
    }
}
