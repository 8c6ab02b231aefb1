package im.yixin.qiye.module.attendance;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import im.yixin.qiye.common.util.DeviceUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Collections;

/**
 * Attendance helpers: the connected Wi-Fi (name, access point, own address), the device, the
 * distance between two points, the start of a day and the URLs the punch screens open.
 */
public class WifiUtil {

    private static final double EARTH_RADIUS = 6378137.0;

    private static WifiInfo getConnectionInfo(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            return manager.getConnectionInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** Name of the connected Wi-Fi without the quotes Android adds, or "". */
    public static String getSsid(Context context) {
        WifiInfo info = getConnectionInfo(context);
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return "";
        }
        String ssid = info.getSSID();
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** Address of the access point the device is connected to, or "". */
    public static String getBssid(Context context) {
        WifiInfo info = getConnectionInfo(context);
        return info == null || info.getBSSID() == null ? "" : info.getBSSID();
    }

    /** The access point's address, the one the punch rules list for a Wi-Fi. */
    public static String getMac(Context context) {
        return getBssid(context);
    }

    public static String getWifiInfo(Context context) {
        JSONObject object = new JSONObject();
        object.put("ssid", getSsid(context));
        object.put("bssid", getBssid(context));
        return object.toJSONString();
    }

    public static String getDeviceId(Context context) {
        return DeviceUtils.getDeviceId(context);
    }

    /** The device's first IPv4 address that is not loopback, or "". */
    public static String getIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** Great-circle distance in metres between two points given in degrees. */
    public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }

    /** 00:00 of the day the given time falls in, local time. */
    public static long getDayStartMillis(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Adds a query ("a=b") to the url, after "?" or "&" as the url needs. */
    public static String appendQuery(String url, String query) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (TextUtils.isEmpty(query)) {
            return url;
        }
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        String sep = url.contains("?") ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?";
        return url + sep + query + fragment;
    }

    /** A workflow's page for the punch slot: its time range and whether it is the work side. */
    public static String buildProcessUrl(String url, long startTime, long endTime, boolean workTime) {
        return appendQuery(url, "startTime=" + startTime + "&endTime=" + endTime + "&workTime=" + workTime);
    }

    public static void openLocationSettings(Context context) {
        startSettings(context, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    public static void openWifiSettings(Context context) {
        startSettings(context, Settings.ACTION_WIFI_SETTINGS);
    }

    private static void startSettings(Context context, String action) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(action);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
