// Stand-in for the AMap location SDK's request options (com.amap.api.location.AMapLocationClientOption):
// the settings the app passes to the stand-in AMapLocationClient.
package com.amap.api.location;

/**
 * Plain holder of location request settings: each setter stores a field and each getter returns
 * it, and some setters return this so calls can be chained.
 */
public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private long httpTimeOut = 30000;
    private boolean locationCacheEnable = true;
    private boolean onceLocation;
    private boolean needAddress = true;
    private long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    public void setHttpTimeOut(long httpTimeOut) {
        this.httpTimeOut = httpTimeOut;
    }

    public long getHttpTimeOut() {
        return httpTimeOut;
    }

    public void setLocationCacheEnable(boolean enable) {
        this.locationCacheEnable = enable;
    }

    public boolean isLocationCacheEnable() {
        return locationCacheEnable;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        this.onceLocation = once;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    /** Milliseconds between fixes when not a once-only request. */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
