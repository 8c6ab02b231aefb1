package im.yixin.b.qiye.common.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * The location client web pages ask through: listeners get every fix while it runs; the options
 * last used are kept for the next start.
 */
public class LocationService {
    private static LocationService instance;

    private final LocationClient client;
    private LocationClientOption lastOption;

    private LocationService(Context context) {
        client = new LocationClient(context.getApplicationContext());
    }

    public static synchronized LocationService getInstance(Context context) {
        if (instance == null) {
            instance = new LocationService(context);
        }
        return instance;
    }

    public void registerListener(BDLocationListener listener) {
        if (listener != null) {
            client.registerLocationListener(listener);
        }
    }

    public void unregisterListener(BDLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    /** The options of the last start (a default with the address when none was set). */
    public LocationClientOption getLastLocation() {
        if (lastOption == null) {
            LocationClientOption option = new LocationClientOption();
            option.setIsNeedAddress(true);
            return option;
        }
        return lastOption;
    }

    public void setLocation(LocationClientOption option) {
        if (option != null) {
            lastOption = option;
            client.setLocOption(option);
        }
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
