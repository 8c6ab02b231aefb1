/*
 * Obtains a single device position through the AMap location client and reports it, with an
 * address when one can be found, as a LocationCallback status code. locate checks for an enabled
 * fine-accuracy provider and either starts the client or asks for the fine location permission.
 * onPermissionResult carries on from there: it starts locating on a grant, and on a refusal it
 * reports and shows a dialog that opens the app settings. The locating flag gates
 * onLocationChanged, so only results after startLocating are handled, and the client is torn down
 * after each result. When AMap gives no address, the platform Geocoder fills the address fields
 * before the callback runs.
 */
package im.yixin.b.qiye.module.session.location.picker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.LocationManager;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.PermissionUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.qiye.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationFetcher implements AMapLocationListener {

    public interface LocationCallback {
        // locType: 0 = failed, 1 = located without address, 2 = located with address, 3 = error/denied
        void onLocationResult(AMapLocation location, int locType);
    }

    /**
     * Used for the Geocoder, the permission request, the network check and the refusal dialog; the
     * location client gets the application context instead.
     */
    private Activity activity;
    /**
     * Created lazily in startLocationClient and set to null after each result, so every fix is
     * taken by a freshly built client.
     */
    private AMapLocationClient locationClient;
    /**
     * May be null; every result path checks it before reporting.
     */
    private LocationCallback callback;
    private Geocoder geocoder;
    /**
     * True from startLocating until the first result is handled; results that arrive while it is
     * false are dropped.
     */
    private boolean locating;

    public LocationFetcher(Activity activity) {
        this.activity = activity;
        initGeocoder();
    }

    private void initGeocoder() {
        geocoder = new Geocoder(activity, Locale.getDefault());
    }

    /**
     * If getBestProvider finds no enabled provider that fits the criteria, a permission request is
     * made instead of a location attempt. Its outcome is handled when onPermissionResult is called
     * with the grant results.
     */
    public void locate() {
        if (isLocationEnabled(activity)) {
            startLocating();
        } else {
            requestPermission();
        }
    }

    private void requestPermission() {
        // onPermissionResult does not compare request codes, so this value is not checked when the
        // answer comes back.
        int requestCode = 505;
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        PermissionUtils.requestPermission(activity, permission, requestCode);
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (!locating) {
            return;
        }
        // Only one fix is taken per start, so the client is released once a result arrives.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
            locationClient.onDestroy();
            locationClient = null;
        }
        // Error code 12 is reported as locType 3, success (0) goes on to address handling, and any
        // other code is reported as 0. Both failure cases pass a null location to the callback.
        if (12 == location.getErrorCode()) {
            if (null != callback) {
                callback.onLocationResult(null, 3);
            }
        } else if (location.getErrorCode() == 0) {
            handleLocation(location);
        } else {
            if (callback != null) {
                callback.onLocationResult(null, 0);
            }
        }
        // Cleared only after the callback and any geocoding have run. A callback that calls
        // startLocating from inside itself therefore has its flag reset here.
        locating = false;
    }

    private void handleLocation(AMapLocation location) {
        // An address from AMap is passed on unchanged as locType 2; an empty or null one triggers
        // the Geocoder lookup.
        if (TextUtils.isEmpty(location.getAddress())) {
            reverseGeocode(location);
        } else {
            if (callback != null) {
                callback.onLocationResult(location, 2);
            }
        }
    }

    private void reverseGeocode(AMapLocation location) {
        boolean resolvedAddress = false;
        try {
            // The lookup runs synchronously on the thread that delivered the location. It asks for
            // up to two results and uses only the first.
            List<Address> addressList =
                    geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 2);
            if (addressList != null && addressList.size() > 0) {
                Address address = addressList.get(0);
                // The first Address overwrites the AMap fields, latitude and longitude included,
                // so the callback receives the geocoder's coordinates rather than the raw fix.
                location.setProvince(address.getAdminArea());
                location.setCountry(address.getCountryName());
                location.setDistrict(address.getFeatureName());
                location.setLongitude(address.getLongitude());
                location.setLatitude(address.getLatitude());
                location.setCityCode(address.getLocality());
                location.setAddress(address.getSubAdminArea());
                resolvedAddress = true;
            }
        } catch (IOException e) {
            // An IOException leaves resolvedAddress false, so the location is still reported, as
            // locType 1.
            e.printStackTrace();
        }
        // Example: a fix with an empty address and a geocoder list of one entry yields 2; an empty
        // or null list yields 1.
        int status = resolvedAddress
                ? 2
                : 1;
        if (callback != null) {
            callback.onLocationResult(location, status);
        }
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * Each start sets high-accuracy mode, a 10 s HTTP timeout, no cache and a single fix. The
     * listener is set every time because the client may have just been created.
     */
    public void startLocationClient() {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(activity.getApplicationContext());
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setHttpTimeOut(10 * 1000);
        option.setLocationCacheEnable(false);
        option.setOnceLocation(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }

    /**
     * The flag must be set before the client starts, otherwise onLocationChanged would discard the
     * result.
     */
    public void startLocating() {
        locating = true;
        startLocationClient();
    }

    /**
     * Only grantResults[0] is examined, and a null or empty array counts as a refusal. On refusal,
     * locType 3 is sent only when the network is available, but the settings dialog is shown
     * either way.
     */
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults != null
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocating();
        } else {
            if (callback != null && NetworkUtils2.isNetworkAvailable(activity)) {
                callback.onLocationResult(null, 3);
            }
            ConfirmDialog.show(
                    activity,
                    0,
                    R.string.location_refuse_tip,
                    R.string.login_kickout_ok,
                    true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VersionUtils.openAppSettings(activity);
                        }
                    });
        }
    }

    /**
     * Returns true when getBestProvider, limited to enabled providers, names one that fits these
     * criteria; an empty or null name gives false.
     */
    public boolean isLocationEnabled(Context context) {
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(true);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        String provider = locationManager.getBestProvider(criteria, true);
        return !TextUtils.isEmpty(provider);
    }
}
