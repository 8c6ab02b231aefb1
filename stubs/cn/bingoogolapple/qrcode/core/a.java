// Stand-in for the bga-qrcode library's utility class under its short build name
// (cn.bingoogolapple.qrcode.core.a): a(boolean) switches the scanner's debug logging.
package cn.bingoogolapple.qrcode.core;

import android.util.Log;

public class a {
    private static boolean debug;

    public static void a(boolean enabled) {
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
