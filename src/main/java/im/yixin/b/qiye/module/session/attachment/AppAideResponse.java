package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.network.http.res.AppAideInfo;

/**
 * Type 4 attachment: an app aide reply carrying the same AppAideInfo payload as type 1; a failed
 * conversion is only printed and leaves the info null.
 */
public class AppAideResponse extends AppAideAttachmentBase {

    public AppAideResponse() {
        super(4);
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            mAppAide = JSON.toJavaObject(data, AppAideInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
