/*
 * Answers the page's Wi-Fi query once the location permission is held. excute asks for the
 * permission and sends the info at once if it is already granted. Otherwise it waits for
 * onRequestPermissionsResult, which sends either the info or a permission error.
 */
package im.yixin.b.qiye.module.webview.action;

import android.Manifest;
import android.content.pm.PackageManager;
import com.alibaba.fastjson.JSONObject;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.RequestCode;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.module.attendance.WifiUtil;

/**
 * getWifiDetail: the connected Wi-Fi's name and access point and the device's address. Needs
 * the location permission to read the Wi-Fi.
 */
public class GetWifiInfoAction extends JsAction {

    public GetWifiInfoAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        requsetCode = RequestCode.GET_WIFI_INFO;
        if (requestPermission(requsetCode, Manifest.permission.ACCESS_FINE_LOCATION)) {
            sendWifiInfo();
        } else {
            // The action is handed to the fragment's JsActionManager to wait there for the
            // permission answer.
            JsActionManager.getInstance(mFragment).saveActionForPromiss(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as when the request is interrupted, counts as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sendWifiInfo();
        } else {
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.DEVICE_PERMISSION));
        }
    }

    private void sendWifiInfo() {
        // With no activity, the Wi-Fi cannot be read and no reply is sent.
        if (mActivity == null) {
            return;
        }
        JSONObject data = new JSONObject();
        data.put("name", WifiUtil.getSsid(mActivity));
        data.put("bssid", WifiUtil.getBssid(mActivity));
        data.put("ip", WifiUtil.getIp());
        JSONObject result = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        result.put("data", data);
        callJs(result);
    }
}
