// Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient), a location device.
// Each fix is read from the qiye.location setting (see com.amap.api.location.DeviceLocationSource)
// when taken and delivered on the main thread; without the setting or without location permission
// the fix carries TypeCriteriaException and no position.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.DeviceLocationSource;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fixTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = takeFix();
            if (option.getScanSpan() >= 1000) {
                handler.postDelayed(this, option.getScanSpan());
            }
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        handler.removeCallbacks(fixTask);
        started = true;
        handler.post(fixTask);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fixTask);
    }

    public boolean isStarted() {
        return started;
    }

    private BDLocation takeFix() {
        BDLocation location = new BDLocation();
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return location;
        }
        DeviceLocationSource source = DeviceLocationSource.read();
        if (source == null) {
            return location;
        }
        // Every fix is reported as a GPS fix (61), where the Baidu SDK reports a network fix as
        // 161.
        location.setLocType(BDLocation.TypeGpsLocation);
        location.latitude = source.latitude;
        location.longitude = source.longitude;
        // The stub's options ask for the address by default, so it is filled unless turned off;
        // the Baidu SDK leaves it out unless setIsNeedAddress(true) is called.
        if (option.isNeedAddress()) {
            location.addrStr = source.address;
            location.address = new Address(source.address);
        }
        return location;
    }
}
