/*
 * Records the device's maker, brand, model, Android release, SDK level and app version from Build
 * and AppInfo when the object is constructed. There are no setters, so an instance keeps the
 * values of the moment it was made, and they go along when it is serialized.
 */
package im.yixin.b.qiye.model.common;

import android.os.Build;

import im.yixin.b.qiye.common.config.app.AppInfo;

import java.io.Serializable;

/**
 * The device a feedback comes from, filled in when created.
 */
public class DeviceInfo implements Serializable {

    private String manufacturer = Build.MANUFACTURER;
    private String brand = Build.BRAND;
    private String model = Build.MODEL;
    private String osVersion = Build.VERSION.RELEASE;
    private int sdkInt = Build.VERSION.SDK_INT;
    private String appVersion = AppInfo.getFullVersion();

    public String getManufacturer() {
        return manufacturer;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public int getSdkInt() {
        return sdkInt;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
