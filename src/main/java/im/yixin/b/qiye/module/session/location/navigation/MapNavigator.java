/*
 * Launches an installed third-party map app for driving directions and builds static map image
 * URLs. Each navigateWith method first asks isPackageInstalled whether its app is present and does
 * nothing if not. Otherwise it builds that app's URI scheme and hands it to startNavigationIntent,
 * which pins the intent to the same package. Only the Baidu route converts the coordinates first,
 * through convertCoordinate; the Tencent and Amap routes pass them as given.
 */
package im.yixin.b.qiye.module.session.location.navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * 调起第三方地图进行导航的工具类。
 */
public class MapNavigator {

    /**
     * 调用百度地图进行导航
     *
     * @param context     调用的上下文
     * @param destLng     经度
     * @param destLat     纬度
     * @param addressInfo 目的地信息
     */
    public static void navigateWithBaidu(final Context context, final double destLng,
            final double destLat, final String addressInfo) {
        final String baiduPackName = "com.baidu.BaiduMap";
        // The Baidu link puts the converted coordinates into the origin parameter as
        // latitude,longitude and the URL-encoded address text into destination.
        if (isPackageInstalled(context, baiduPackName)) {
            final double[] bdLatlon = convertCoordinate(destLat, destLng);
            final Uri mapIntentUri = Uri.parse("baidumap://map/direction?origin=" +
                    bdLatlon[0] + "," + bdLatlon[1] + "&destination=" + Uri.encode(addressInfo) +
                    "&mode=driving");
            startNavigationIntent(context, mapIntentUri, baiduPackName);
        }
    }

    public static void navigateWithTencent(final Context context, final double destLng,
            final double destLat, final String addressInfo) {
        final String tencentPackName = "com.tencent.map";
        if (isPackageInstalled(context, tencentPackName)) {
            // Tencent takes the destination coordinates unconverted, in latitude,longitude order
            // under tocoord, with the encoded address as the destination name.
            final Uri mapIntentUri = Uri.parse("qqmap://map/routeplan?type=drive"
                    + "&to=" + Uri.encode(addressInfo)
                    + "&tocoord=" + destLat + "," + destLng
                    + "&policy=0&referer=appName");
            startNavigationIntent(context, mapIntentUri, tencentPackName);
        }
    }

    public static void navigateWithAmap(final Context context, final double destLng,
            final double destLat, final String addressInfo) {
        final String amapPackName = "com.autonavi.minimap";

        if (isPackageInstalled(context, amapPackName)) {
            // Amap receives the raw latitude and longitude as separate dlat and dlon parameters,
            // plus the encoded address as dname.
            final Uri mapIntentUri =
                    Uri.parse("amapuri://route/plan/?dlat=" + destLat
                            + "&dlon=" + destLng +
                            "&dname=" + Uri.encode(addressInfo) + "&dev=1&t=0");

            startNavigationIntent(context, mapIntentUri, amapPackName);
        }
    }

    /**
     * 判断app是否已安装
     */
    public static boolean isPackageInstalled(final Context context, final String packageName) {
        // A null context or an empty package name counts as not installed, so the calling navigate
        // method then does nothing.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }

        final PackageManager pm = context.getPackageManager();

        // Scans the whole installed-package list fetched with flags 0 and compares names exactly;
        // a null list also yields false.
        List<PackageInfo> pInfo = pm.getInstalledPackages(0);
        if (pInfo != null) {
            for (PackageInfo info : pInfo) {
                if (packageName.equals(info.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void startNavigationIntent(final Context context, final Uri mapIntentUri,
            final String packageName) {
        final Intent mapIntent = new Intent();
        mapIntent.setAction(Intent.ACTION_VIEW);
        mapIntent.setData(mapIntentUri);

        // 设置只为指定地图应用接收隐式Intent
        mapIntent.setPackage(packageName);

        // When no activity handles the URI, the ActivityNotFoundException is only printed, so a
        // failed launch leaves the user on the current screen.
        try {
            context.startActivity(mapIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将坐标转换为百度地图坐标
     *
     * @param gg_lat 纬度
     * @param gg_lon 经度
     * @return {百度纬度, 百度经度}
     */
    private static double[] convertCoordinate(double gg_lat, double gg_lon) {
        double bd_lat;
        double bd_lon;
        final double x_pi = 52.35987755982988; // PI * 3000 / 180
        final double x = gg_lon;
        final double y = gg_lat;
        // Worked example: input (0, 0) gives z = 0 and theta = 0.000003, so the result is {0.006,
        // 0.0065}; for real inputs the small sine and cosine terms shift radius and angle before
        // the fixed offsets are added.
        final double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        final double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        bd_lon = z * Math.cos(theta) + 0.0065;
        bd_lat = z * Math.sin(theta) + 0.006;

        return new double[]{bd_lat, bd_lon};
    }

    public static String buildStaticMapUrl(final double longitude, final double latitude,
            final int width, final int height, final int zoom){
        final String KEY = "YOUR_AMAP_KEY";
       // Coordinates are written longitude first for both the centre and marker A, each with six
       // decimals from %f, so 120.1 becomes 120.100000.
       return String.format("http://restapi.amap.com/v3/staticmap?location=%f,%f&zoom=%d&scale=2&size=%d*%d&markers=mid,,A:%f,%f&key=%s",
                longitude, latitude,
                zoom, width, height,
                longitude, latitude, KEY);
    }

}
