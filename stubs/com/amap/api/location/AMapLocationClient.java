// Stand-in for the AMap location SDK's client (com.amap.api.location.AMapLocationClient), a location
// device. Each fix is read from DeviceLocationSource (system property qiye.location) when it is
// taken and delivered on the main thread; without location permission the fix carries error 12,
// without a set position error 8.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable fixTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation location = takeFix();
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, Math.max(1000, option.getInterval()));
            }
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option != null ? option : new AMapLocationClientOption();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void startLocation() {
        handler.removeCallbacks(fixTask);
        started = true;
        handler.post(fixTask);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(fixTask);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /**
     * Each call takes a fresh fix from the system property, unlike the SDK, which hands back its
     * cached last fix without locating again.
     */
    public AMapLocation getLastKnownLocation() {
        return takeFix();
    }

    private AMapLocation takeFix() {
        AMapLocation location = new AMapLocation("lbs");
        location.setTime(System.currentTimeMillis());
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
            location.setErrorInfo("location permission missing");
            return location;
        }
        DeviceLocationSource source = DeviceLocationSource.read();
        if (source == null) {
            location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
            location.setErrorInfo("no location source (" + DeviceLocationSource.PROPERTY + " not set)");
            return location;
        }
        location.setErrorCode(AMapLocation.LOCATION_SUCCESS);
        location.setLatitude(source.latitude);
        location.setLongitude(source.longitude);
        // Only address and POI name are filled, both with the same address text from the property;
        // country, province, city, district and city code stay null, whereas the SDK fills them by
        // reverse geocoding.
        if (option.isNeedAddress() && source.address != null) {
            location.setAddress(source.address);
            location.setPoiName(source.address);
        }
        return location;
    }
}
