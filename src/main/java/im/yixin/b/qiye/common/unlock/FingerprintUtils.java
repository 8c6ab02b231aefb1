/*
 * Answers two questions for the fingerprint unlock option: whether the device has a fingerprint
 * sensor, and whether that sensor can actually be used, which also needs a secure lock screen and
 * at least one enrolled finger. Both methods return false below API level 23. Any exception thrown
 * by the system services is caught and reported as false, so callers get a plain yes or no.
 */
package im.yixin.b.qiye.common.unlock;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

/**
 * 检测指纹识别相关工具类
 */
public class FingerprintUtils {

    /**
     * 当前手机是否支持指纹功能（需要系统为6.0以上且有指纹识别硬件）
     */
    public static boolean isFingerprintHardwareDetected(Context context) {
        try {
            // FingerprintManager only exists from API 23, so the version check has to come before
            // the service lookup.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return false;
            }
            FingerprintManager manager = context.getSystemService(FingerprintManager.class);
            if (manager == null || !manager.isHardwareDetected()) {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * 当前设备是否已经录入指纹。（需要系统为6.0以上且有指纹识别硬件，还需要手机已经设置了屏幕锁机制，然后还需要必须已经设置了指纹）
     */
    public static boolean hasFingerprintEnrolled(Context context) {
        KeyguardManager keyguardManager;
        FingerprintManager manager;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return false;
            }
            keyguardManager = context.getSystemService(KeyguardManager.class);
            manager = context.getSystemService(FingerprintManager.class);
            if (manager == null || !manager.isHardwareDetected()) {
                return false;
            }

            // Having a finger enrolled is not enough: without a secure lock screen the method
            // reports false.
            if (!keyguardManager.isKeyguardSecure()) {
                return false;
            }
            if (!manager.hasEnrolledFingerprints()) {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
