package im.yixin.b.qiye.common.location;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * One location request at a time through the map location client: a single accurate fix with the
 * address, reported to the listener set.
 */
public class LocationHelper {
    private static LocationHelper instance;

    private final AMapLocationClient client;
    private AMapLocationListener listener;

    private LocationHelper(Context context) {
        client = new AMapLocationClient(context.getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        option.setHttpTimeOut(20000);
        client.setLocationOption(option);
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    /** Replaces the listener of the previous request. */
    public void setLocationListener(AMapLocationListener listener) {
        if (this.listener != null) {
            client.unRegisterLocationListener(this.listener);
        }
        this.listener = listener;
        client.setLocationListener(listener);
    }

    public void startLocation() {
        client.startLocation();
    }

    public void stopLocation() {
        client.stopLocation();
    }

    /** Stops and frees the client; the next getInstance makes a new one. */
    public static synchronized void release() {
        if (instance != null) {
            instance.client.stopLocation();
            instance.client.onDestroy();
            instance = null;
        }
    }
}
