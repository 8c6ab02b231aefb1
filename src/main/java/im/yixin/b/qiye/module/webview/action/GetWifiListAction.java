/*
 * Returns the Wi-Fi scan results the system already holds, as an array of {name, bssid} objects.
 * Fine and coarse location are asked for together, and the base-class check only issues a request
 * when both are missing, so holding either one goes straight to onReturn. If a request is issued,
 * the action waits in the fragment's JsActionManager until the result is routed back by
 * requsetCode. A denial replies FAILURE and, when the system will no longer prompt, also shows a
 * ConfirmDialog.
 */
package im.yixin.b.qiye.module.webview.action;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.R;

import java.util.List;

/**
 * 获取扫描到的wifi列表<br>
 * 需要定位权限<br>
 * 参数 无
 * 返回 data 为数组，每项的 name 是wifi的名称，bssid 是wifi的bssid
 * 无权限时返回失败
 */
public class GetWifiListAction extends JsAction {
    private static int REQUEST_GET_LOCATION_CODE = 1001;

    public GetWifiListAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        requsetCode = REQUEST_GET_LOCATION_CODE;
        boolean requestPermission = requestPermission(requsetCode, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (requestPermission) {
            onReturn();
        } else {
            //add to actionManager
            JsActionManager.getInstance(mFragment).saveActionForPromiss(this);
        }
    }

    //动态获取权限返回接口
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_GET_LOCATION_CODE) {
            // Any granted entry counts, so granting only coarse location in the dialog also
            // returns the list.
            if (anyGranted(grantResults)) {
                onReturn();
            } else {
                // FAILURE is sent before any dialog, so the page gets its answer whatever the user
                // then does with the dialog.
                callJs(getBaseJSON(JsonParseUtil.JsResponseType.FAILURE));

                if (VersionUtils.isAtLeast(Build.VERSION_CODES.M) && permissions.length > 0) {
                    // Right after a denial, a false rationale means the system will not prompt
                    // again, so the dialog is the only remaining hint. Only the first requested
                    // permission is checked.
                    boolean rationale = mActivity.shouldShowRequestPermissionRationale(permissions[0]);
                    if (!rationale) {
                        // 用户点击 禁止后并勾选“不再提示”
                        ConfirmDialog.show(mActivity, R.string.permission_dialog_title, R.string.open_location_permission, R.string.login_kickout_ok, true, null);

                    }
                }
            }
        }
    }

    /**
     * An empty array returns false, so an interrupted request with no results counts as denied.
     */
    private static boolean anyGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    private void onReturn() {
        WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getScanResults reads the last cached scan and does not start a new one; a null list
        // still produces SUCCESS with an empty array.
        List<ScanResult> scanResults = wifiManager.getScanResults();
        JSONArray array = new JSONArray();
        if (scanResults != null) {
            for (ScanResult result : scanResults) {
                JSONObject object = new JSONObject();
                object.put("name", result.SSID);
                object.put("bssid", result.BSSID);
                array.add(object);
            }
        }
        JSONObject jsonObject = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        jsonObject.put("data", array);
        callJs(jsonObject);
    }
}
