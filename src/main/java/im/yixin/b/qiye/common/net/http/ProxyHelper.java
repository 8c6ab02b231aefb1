/*
 * Decides whether HttpConnection goes through the device's default HTTP proxy. That happens only
 * on a WAP mobile network, never on Wi-Fi, and not on three listed device models. A static flag,
 * set after a proxied connection is refused, makes callers skip the proxy from then on until
 * setProxyDisabled(false) clears it.
 */
package im.yixin.b.qiye.common.net.http;

import android.content.Context;
import android.os.Build;

import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.Logger;

import java.net.InetSocketAddress;
import java.net.Proxy;

public class ProxyHelper {

    // set once a proxied connection was refused; the proxy is then skipped
    private static boolean isProxyDisabled = false;

    public static boolean isProxyDisabled() {
        return isProxyDisabled;
    }

    public static void setProxyDisabled(boolean isProxyDisabled) {
        ProxyHelper.isProxyDisabled = isProxyDisabled;
    }

    public static void disableProxyOnRefused(Exception e, Context context) {
        if (isConnectionRefused(e, context)) {
            setProxyDisabled(true);
        }
    }

    public static boolean isConnectionRefused(Exception e, Context context) {
        if (e == null || e.getMessage() == null) {
            return false;
        }
        // A refusal counts only while proxy conditions hold, so a refused direct connection, for
        // example on Wi-Fi, leaves the proxy enabled.
        if (!shouldUseProxy(context)) {
            return false;
        }
        // Detection is a plain substring match on the exception message, so a cause nested inside
        // another exception is not examined.
        if (e.getMessage().indexOf("ECONNREFUSED") != -1) {
            return true;
        }

        return false;
    }

    private static boolean isModelAllowed() {
        return !("SCH-N719".equals(android.os.Build.MODEL) || "SCH-I939D".equals(android.os.Build.MODEL) || "SCH-I759"
                .equals(Build.MODEL));
    }

    public static boolean shouldUseProxy(Context context) {
        // Checked first, so Wi-Fi never uses the proxy even if the network is also reported as
        // WAP.
        if (NetworkUtils2.isWifiConnected(context)) {
            return false;
        }

        if (!isModelAllowed()) {
            return false;
        }
        if (NetworkUtils2.isWapNetwork(context)) {
            return true;
        }
        return false;
    }

    public static Proxy getSystemProxy() {
        String proxyHost = android.net.Proxy.getDefaultHost();

        Logger.debug("proxyhost ==" + proxyHost);
        int port = android.net.Proxy.getDefaultPort();
        Logger.debug("port ==" + port);
        Proxy proxy = null;
        // A null default host means no proxy is configured; the port is then ignored and null is
        // returned.
        if (proxyHost != null) {
            InetSocketAddress addr = new InetSocketAddress(proxyHost, port);
            proxy = new Proxy(Proxy.Type.HTTP, addr);
        }
        return proxy;
    }
}
