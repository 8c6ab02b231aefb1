// Stand-in for the bga-qrcode library's utility class (cn.bingoogolapple.qrcode.core.BGAQRCodeUtil):
// setDebug(boolean) switches the scanner's debug logging.
package cn.bingoogolapple.qrcode.core;

import android.util.Log;

public class BGAQRCodeUtil {
    private static boolean debug;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    static boolean isDebug() {
        return debug;
    }

    static void d(String message) {
        if (debug) {
            Log.d("QRCodeView", message);
        }
    }
}
