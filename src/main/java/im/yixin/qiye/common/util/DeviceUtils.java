/*
 * Reads device facts for the app: a stored device id, the model and OS version, a JSON form of
 * DeviceInfo, and headset and ADB state. It also wraps wake-lock acquire and release with checks
 * on whether the lock is held.
 */
package im.yixin.qiye.common.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.model.common.DeviceInfo;

/**
 * 设备工具类
 */
public class DeviceUtils {
    /**
     * Holds a fresh random UUID each time the class loads, so it differs between process starts,
     * unlike getCachedDeviceId.
     */
    public static String uniqueId = UuidUtils.randomUuid();

    /**
     * 获取设备唯一id
     */
    public static String getDeviceId(Context context) {
        // The context is not used; the id comes from the cache backed by preferences.
        return getCachedDeviceId();
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }


    public static String getDeviceInfoJson() {
        DeviceInfo deviceInfo = new DeviceInfo();
        return JSON.toJSON(deviceInfo).toString();
    }

    // 读取缓存的设备ID，为空时生成新ID并保存
    public static String getCachedDeviceId() {
        String deviceId = AccountPrefs.getDeviceSerial();
        // An empty or missing stored id is replaced by a lowercase 32-character UUID without
        // hyphens and saved, so later calls return that same value.
        if (TextUtils.isEmpty(deviceId))
        {
            deviceId = UuidUtils.randomUuid().toLowerCase();
            AccountPrefs.setDeviceSerial(deviceId);
        }
        return deviceId;
    }

    /**
     * 获取WAKE_LOCK
     *
     * @param wakeLock
     */
    public static void acquireWakeLock(Context context, PowerManager.WakeLock wakeLock) {
        // While a wired headset is plugged in, no lock is taken; otherwise the lock is acquired
        // only when it is not already held.
        if (isHeadsetPlugged(context)) {
            return;
        }

        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    /**
     * 释放电源锁
     */
    public static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * 检测是否插入耳机
     */
    public static boolean isHeadsetPlugged(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        return audioManager == null ? false : audioManager.isWiredHeadsetOn();
    }


    public static boolean isAdbEnabled(Context context) {
        if (context == null) {
            // A null context is reported as enabled.
            return true;
        }
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0;
    }
}
