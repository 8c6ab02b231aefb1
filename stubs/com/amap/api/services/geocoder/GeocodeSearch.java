// Stand-in for the AMap search SDK (com.amap.api.services.geocoder.GeocodeSearch), a geocode server
// client: reverse geocodes are answered on the main thread from LocalPoiServer, which knows the
// place of the qiye.location setting.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.DeviceLocationSource;
import com.amap.api.services.core.LocalPoiServer;
import com.amap.api.services.core.PoiItem;

import java.util.List;

public class GeocodeSearch {

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = getFromLocation(query);
                if (listener != null) {
                    // Always reports 1000, the AMap success code, even when nothing is found; the
                    // AMap client reports failure codes instead, such as for network errors.
                    listener.onRegeocodeSearched(result, LocalPoiServer.CODE_OK);
                }
            }
        });
    }

    public RegeocodeAddress getFromLocationSync(RegeocodeQuery query) {
        return getFromLocation(query).getRegeocodeAddress();
    }

    private static RegeocodeResult getFromLocation(RegeocodeQuery query) {
        List<PoiItem> pois = LocalPoiServer.search(query.getPoint(), query.getRadius(), null);
        DeviceLocationSource source = DeviceLocationSource.read();
        String formatAddress = !pois.isEmpty() && source != null ? source.address : null;
        return new RegeocodeResult(query, new RegeocodeAddress(formatAddress, pois));
    }
}
