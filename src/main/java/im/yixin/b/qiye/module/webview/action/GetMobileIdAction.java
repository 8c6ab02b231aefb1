/*
 * Answers the page's getMobileId call with the device's ANDROID_ID run through HashUtils.hash,
 * wrapped in a SUCCESS envelope under "data". No permission step is involved, so excute sends the
 * reply at once.
 */
package im.yixin.b.qiye.module.webview.action;

import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.util.hash.HashUtils;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * 返回经过哈希处理的android_id
 */
public class GetMobileIdAction extends JsAction {


    public GetMobileIdAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        String deviceId = Settings.Secure.getString(mActivity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Only this hashed value is put into the reply; the raw ID read above is not sent to the
        // page.
        String deviceHashedId = HashUtils.hash(deviceId);
        JSONObject jsonObject = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        jsonObject.put("data", deviceHashedId);
        callJs(jsonObject);
    }
}
