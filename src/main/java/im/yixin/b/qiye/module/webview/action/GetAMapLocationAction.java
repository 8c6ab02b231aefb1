/*
 * Answers a page's location request with a single AMap location fix. The action registers itself
 * with JsActionManager and requests fine and coarse location under request code 1015.
 * LocationHelper is started once permission exists, either at once or from
 * onRequestPermissionsResult. The listener stops location after its first callback and sends the
 * page coordinates with an address, FAILURE, or DEVICE_PERMISSION when neither permission is
 * granted.
 */
package im.yixin.b.qiye.module.webview.action;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

import im.yixin.b.qiye.common.location.LocationHelper;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil.JsResponseType;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.R;

public class GetAMapLocationAction extends JsAction {

	public GetAMapLocationAction(JSMessage jsMessage, YXWebViewFragment webViewFragment) {
		super(jsMessage, webViewFragment);
	}

	@Override
	public void excute() {
		// Registering before start() lets permission results routed through JsActionManager reach
		// this action.
		JsActionManager.getInstance(mFragment).saveActionForPromiss(this);
		start();
	}

	protected void start() {
		String[] permissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
		// A true return is taken to mean the permissions are already held; otherwise the outcome
		// arrives in onRequestPermissionsResult.
		if (requestPermission(1015, permissions[0], permissions[1])) {
			startLocation();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 1015) {
			// Either permission is enough; for example, results {DENIED, GRANTED} still start
			// location.
			if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
					|| grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
				startLocation();
			} else {
				JSONObject re = getBaseJSON(JsResponseType.DEVICE_PERMISSION);
				callJs(re);
				// When the system will no longer show a rationale for the first permission, a
				// dialog asks the user to enable location permission themselves.
				if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0])) {
					ConfirmDialog.showAlert(mActivity, R.string.permission_dialog_title, R.string.open_location_permission, R.string.login_kickout_ok, true, null);
				}
			}
		}
	}

	/**
	 * Allows at most one success result per action instance; it is cleared after the first success
	 * or any failure and is never set back.
	 */
	private boolean canSendLocation = true;

	private void startLocation() {
		LocationHelper location = LocationHelper.getInstance(mActivity);
		location.setLocationListener(new AMapLocationListener() {

			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				// Only a non-null location with error code 0 counts as a fix; everything else
				// sends FAILURE whatever the flag says.
				if (amapLocation != null && amapLocation.getErrorCode() == 0) {
					//定位成功回调信息，设置相关消息
					String address = amapLocation.getPoiName();
					// The POI name is preferred, and the formatted address is the fallback when it
					// is empty.
					if (StringUtils.isEmpty(address)) {
						address = amapLocation.getAddress();
					}

					if (canSendLocation) {
						callJssdk(amapLocation.getLatitude(), amapLocation.getLongitude(), address);
						canSendLocation = false;
					}
				} else {
					canSendLocation = false;
					JSONObject re = getBaseJSON(JsResponseType.FAILURE);
					callJs(re);
				}
				// Stopping after the first callback makes the request single-shot.
				LocationHelper.getInstance(mActivity).stopLocation();
			}
		});
		location.startLocation();
	}

	private void callJssdk(double la, double log, String addr) {
		Context context = mActivity;
		// The result is dropped if the activity is gone or finishing.
		if (context == null || mActivity.isFinishing()) {
			return;
		}

		JSONObject result = new JSONObject();
		result.put("latitude", la);
		result.put("longitude", log);
		result.put("address", addr);

		JSONObject re = getBaseJSON(JsResponseType.SUCCESS);
		re.put("data", result);
		callJs(re);
	}
}
