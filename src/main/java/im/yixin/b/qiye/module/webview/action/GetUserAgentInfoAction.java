/*
 * Replies to getUserAgentInfo with a SUCCESS envelope whose "data" object describes the client:
 * the device model as "os", the app version string, a fixed "webkit" engine, and the build number
 * under "sdkVersion". getUserAgent builds that object without sending anything, so it can also be
 * called on its own.
 */
package im.yixin.b.qiye.module.webview.action;

import android.os.Build;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.config.app.AppInfo;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

public class GetUserAgentInfoAction extends JsAction {
    public GetUserAgentInfoAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        JSONObject jsonObject = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        jsonObject.put("data", getUserAgent());
        callJs(jsonObject);
    }

    /**
     * 获取userAgentInfo
     */
    public JSONObject getUserAgent() {
        String version = AppInfo.getVersion();
        // The page's "sdkVersion" is the app build number from AppInfo, not the Android
        // Build.VERSION level.
        int sdkVersion = AppInfo.getBuildNumber();
        String os = Build.MODEL;
        String engine = "webkit";
        JSONObject agent = new JSONObject();
        agent.put("os", os);
        agent.put("appVersion",version);
        agent.put("engine", engine);
        agent.put("sdkVersion", sdkVersion);
        return agent;
    }
}
