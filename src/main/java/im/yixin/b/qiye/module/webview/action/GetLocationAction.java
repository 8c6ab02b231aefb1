/*
 * Answers a web page's request for the device location: once location permission is granted, it
 * starts the shared LocationService with this action's listener and sends one position back
 * through the fragment's JS callback. start and onRequestPermissionsResult both lead to
 * startLocation. Fixes that arrive in the first 20 seconds are sent only if they carry an address;
 * after the timer task sets timeout, the next fix is sent as it is.
 */
package im.yixin.b.qiye.module.webview.action;

import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;

import im.yixin.b.qiye.common.location.LocationService;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.qiye.R;

import java.util.Timer;
import java.util.TimerTask;

public class GetLocationAction extends JsAction {

    // after 20 seconds the wait is marked as timed out and the timer is stopped
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            timeout = true;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    };
    boolean timeout;
    Timer timer;

    public GetLocationAction(JSMessage message, YXWebViewFragment fragment) {
        super(message, fragment);
    }

    private LocationService locationService;

    /**
     * Before the timeout a fix goes through notifyWebViewPosition, which skips it when it has no
     * address; after the timeout any fix is sent, and canSendLocation is cleared first so no
     * second reply follows.
     */
    private BDLocationListener mListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            String address = location.getAddrStr();
            if (TextUtils.isEmpty(address)) address = location.getAddress().address;
            if (timeout) {
                if (canSendLocation) {
                    canSendLocation = false;
                    callJssdk(lat, lng, address);
                }
            } else {
                if (canSendLocation) notifyWebViewPosition(lat, lng, address);
            }
        }
    };
    /**
     * Starts true and is cleared just before the single reply, so later fixes are ignored.
     */
    boolean canSendLocation = true;

   @Override
   public void excute() {

       JsActionManager.getInstance(mFragment).saveActionForPromiss(this);
       start();
   }

    protected void start() {
        requsetCode = 5;
        // Request code 5 is matched in onRequestPermissionsResult; location starts here only when
        // requestPermission returns true, and otherwise the permission callback decides.
        if (requestPermission(requsetCode, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            startLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 5) {
            // Only the first result, fine location, is checked; on denial the page gets a FAILURE
            // reply, and on Android M+ a permission dialog is shown when no rationale should be
            // shown.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocation();
            } else {
                JSONObject obj = getBaseJSON(JsonParseUtil.JsResponseType.FAILURE);
                mFragment.jsApiOnCallback(jsMessage.id, obj);
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (!mActivity.shouldShowRequestPermissionRationale(permissions[0])) {
                        ConfirmDialog.showPermissionDialog(mActivity, R.string.permission_dialog_title, R.string.open_location_permission, R.string.login_kickout_ok, true, null);
                    }
                }
            }
        }
    }

    private void startLocation() {
        // Must run at most once per action, because the same TimerTask instance is scheduled each
        // time and Timer refuses a task that was scheduled before.
        timer = new Timer();
        timer.schedule(task, 20000, 20000);
        locationService = LocationService.getInstance(mActivity);
        locationService.registerListener(mListener);
        LocationClientOption option = locationService.getLastLocation();
        if (option != null) locationService.setLocation(option);
        locationService.start();
    }

    final void notifyWebViewPosition(double lat, double lng, String address) {
            // A fix without an address is dropped here, and the wait goes on until a fix has one
            // or the timeout passes.
            if (address != null) {
                canSendLocation = false;
               callJssdk(lat, lng, address);
            }
    }

    final void callJssdk(double lat, double lng, String address) {
        // The service is stopped and this request's listener dropped before the activity check,
        // so both happen even when the page is gone.
        LocationService.getInstance(mActivity).stop();
        LocationService.getInstance(mActivity).unregisterListener(mListener);
        if (mActivity == null || mActivity.isFinishing())
            return;
        JSONObject data = new JSONObject();
        data.put("latitude", lat);
        data.put("longitude", lng);
        data.put("address", address);
        JSONObject json = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        json.put("data", data);
        mFragment.jsApiOnCallback(jsMessage.id, json);
    }
}
