/*
 * Reports the currently connected Wi-Fi to the page as a SUCCESS reply whose "data" holds "name"
 * (SSID) and "bssid", after making sure fine location permission is held. excute either reads the
 * Wi-Fi at once or, when a runtime request has just been issued, parks itself in the fragment's
 * JsActionManager. That manager's onPermissionResult later calls onRequestPermissionsResult here
 * by matching requsetCode. On every path that replies, the code is SUCCESS; a denial or disabled
 * Wi-Fi gives empty strings rather than a failure code.
 */
package im.yixin.b.qiye.module.webview.action;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSONObject;

import im.yixin.qiye.module.attendance.WifiUtil;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * 获取已连接的wifi<br>
 * 必须具有精确定位权限<br>
 * 参数 无
 * 返回 data 中 name 是wifi的名称，bssid 是wifi的bssid
 * 无权限或wifi未开启时 name 和 bssid 均为空
 */
public class GetWifiInfoNewAction extends JsAction {

    private static int REQUEST_GET_WIFI_INFO = 18;

    public GetWifiInfoNewAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        // requsetCode must be set before parking, because the manager matches pending actions on
        // this field.
        requsetCode = REQUEST_GET_WIFI_INFO;
        boolean requestPermission = requestPermission(requsetCode, Manifest.permission.ACCESS_FINE_LOCATION);
        if (requestPermission) {
            doGetWifiInfo();
        } else {
            //add to actionManager
            JsActionManager.getInstance(mFragment).saveActionForPromiss(this);
        }
    }

    //动态获取权限返回接口
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results carrying any other request code are ignored, and no reply is sent for them.
        if (requestCode == REQUEST_GET_WIFI_INFO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doGetWifiInfo();
            } else {
                JSONObject jsonObject = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                jsonObject.put("data", putWifiInfo("", ""));
                callJs(jsonObject);
            }
        }
    }

    /**
     * 获取wifi信息 并返回
     */
    public void doGetWifiInfo() {
        WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean isEnable = wifiManager.isWifiEnabled();
        JSONObject data;
        JSONObject jsonObject;
        // When Wi-Fi is off, WifiUtil is not consulted at all and both fields are empty.
        if (isEnable) {
            data = putWifiInfo(WifiUtil.getBssid(mActivity), WifiUtil.getSsid(mActivity));
            jsonObject = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        } else {
            data = putWifiInfo("", "");
            jsonObject = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        }
        jsonObject.put("data", data);
        callJs(jsonObject);
    }

    /**
     * The argument order is bssid first and name second; doGetWifiInfo passes getBssid and then
     * getSsid to match.
     */
    private JSONObject putWifiInfo(String bssid, String name) {
        JSONObject object = new JSONObject();
        object.put("name", name);
        object.put("bssid", bssid);
        return object;

    }

}
