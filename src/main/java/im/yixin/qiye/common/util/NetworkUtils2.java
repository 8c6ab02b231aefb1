/*
 * Answers network questions through ConnectivityManager, WifiManager and the telephony APN
 * provider. It reports whether a network is active and available, its type as an int or a short
 * label, the APN type or extra info, whether it is a WAP connection, and the Wi-Fi MAC address.
 * The check methods also show a toast when no network is available.
 */
package im.yixin.qiye.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

/**
 * 网络工具类
 */

public final class NetworkUtils2 {

    /**
     * Content URI of the preferred APN row; getApnType reads its "user" column.
     */
    private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    public static byte sStatus = 0;

    /**
     * 获取当前连接的接入点类型
     *
     * @param context
     * @return
     */
    public static String getApnType(Context context) {
        // Stays "nomatch" when the query fails, returns no row, or gives a value that starts with
        // none of the listed prefixes.
        String ret = "nomatch";

        Cursor currentApn = null;

        try {
            currentApn = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
            if (currentApn != null) {
                if (currentApn.moveToFirst()) {
                    // Matching is by prefix in the order shown; for example, a value starting with
                    // "uniwap" yields "uniwap".
                    String apn = currentApn.getString(currentApn.getColumnIndex("user"));
                    if (apn != null && apn.startsWith("ctnet")) {
                        ret = "ctnet";
                    } else if (apn != null && apn.startsWith("ctwap")) {
                        ret = "ctwap";
                    } else if (apn != null && apn.startsWith("cmwap")) {
                        ret = "cmwap";
                    } else if (apn != null && apn.startsWith("cmnet")) {
                        ret = "cmnet";
                    } else if (apn != null && apn.startsWith("uniwap")) {
                        ret = "uniwap";
                    } else if (apn != null && apn.startsWith("uninet")) {
                        ret = "uninet";
                    } else if (apn != null && apn.startsWith("3gwap")) {
                        ret = "3gwap";
                    } else if (apn != null && apn.startsWith("3gnet")) {
                        ret = "3gnet";
                    }
                }

                // The cursor is closed here on the normal path, and in the catch block when an
                // exception is thrown.
                currentApn.close();
            }
        } catch (Exception ex) {
            if (currentApn != null) {
                currentApn.close();
            }

            ex.printStackTrace();
        }

        Logger.log("NetworkUtil::ApnType ==" + ret);
        return ret;
    }

    /**
     * 网络连接是否可用
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo2(context);
        if (activeNetworkInfo != null)
            return activeNetworkInfo.isAvailable();
        else
            return false;
    }

    /**
     * Returns null both when no network is active and when the lookup throws, so callers cannot
     * tell the two apart.
     */
    public static NetworkInfo getActiveNetworkInfo2(Context context) {

        try {
            ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return connectivityMgr.getActiveNetworkInfo();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * wifi是否可用
     *
     * @param context
     * @return
     */
    public static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityMgr.getActiveNetworkInfo();

            // True only when the active network's type is Wi-Fi; no connected-state check is made
            // here.
            return (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI);
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * 获得接入点额外信息
     *
     * @param context
     * @return
     */
    public static String getApnExtraInfo(Context context) {
        String info = "";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info2 = cm.getActiveNetworkInfo();
        if (info2 != null) {
            info = info2.getExtraInfo();
            // "1" marks an active network without extra info and "2" marks no active network, so
            // callers always get a non-null string.
            if (info == null) {
                info = "1";
            }
        } else {
            info = "2";
        }

        Logger.log("NetworkUtil::apn ==" + info);
        return info;
    }

    public static boolean isWapNetwork(Context context) {
        // True when either source contains "wap", for example extra info "cmwap" or APN type
        // "ctwap"; "nomatch", "1" and "2" never match.
        boolean isWap = StringUtils.contains(getApnExtraInfo(context), "wap") || StringUtils.contains(getApnType(context), "wap");
        return isWap;
    }

    /**
     * 获取网络状态
     *
     * @return
     */
    public static String getNetworkType() {
        int type = getNetworkTypeInt(AppState.getContext());

        // -1 from getNetworkTypeInt maps to "fail"; any type other than Wi-Fi or mobile, such as
        // Ethernet, maps to "edge".
        if (type < 0)
            return "fail";
        else if (type == ConnectivityManager.TYPE_WIFI)
            return "wifi";
        else if (type == ConnectivityManager.TYPE_MOBILE)
            return "wwan";

        return "edge";
    }

    /**
     * res is a string resource id shown as a toast when the network is unavailable; the result is
     * returned either way.
     */
    public static boolean checkNetworkWithRes(Context context, int res)
    {
        boolean condition = isNetworkAvailable(context);
        if (!condition) {
            ToastUtils.showToast(context, context.getString(res));
        }

        return condition;
    }

    /**
     * 获得当前网络类型
     * @param context
     */
    public static int getNetworkTypeInt(Context context) {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo2(context);
        // -1 stands for no active network and is below every concrete ConnectivityManager type.
        if (activeNetworkInfo == null)
            return -1;
        else
            return activeNetworkInfo.getType();
    }

    /**
     * 检查网络是否可用并给出错误提示
     * @param context
     * @return
     */
    public static boolean checkNetworkBroken(Context context)
    {
        boolean condition = isNetworkAvailable(context);
        if (!condition) {
            ToastUtils.showToast(context, R.string.net_broken);
        }

        return condition;
    }

    /**
     * 检查网络是否可用并给出错误提示
     * @param context
     * @param error
     * @return
     */
    public static boolean checkNetwork(Context context, String error)
    {
        boolean condition = isNetworkAvailable(context);
        if (!condition) {
            ToastUtils.showToast(context, error);
        }

        return condition;
    }

    /**
     * 获取wifi的mac地址
     * @param context
     * @return
     */
    public static String getWifiMacAddress(Context context) {
        // Uses the application context to get the Wi-Fi service.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }
}
