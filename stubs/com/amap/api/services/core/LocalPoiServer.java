// Part of the AMap search stand-in: the "POI and geocode server". It knows one place, the device
// position of the qiye.location setting (com.amap.api.location.DeviceLocationSource), read at each
// request; with no setting it knows none.
package com.amap.api.services.core;

import com.amap.api.location.DeviceLocationSource;

import java.util.ArrayList;
import java.util.List;

public final class LocalPoiServer {

    /** Result code of a search the server answered. */
    public static final int CODE_OK = 1000;

    private LocalPoiServer() {
    }

    /**
     * The known places within radiusMeters of center (no bound when center is null) whose title or
     * address contains keyword (any when empty).
     */
    public static List<PoiItem> search(LatLonPoint center, double radiusMeters, String keyword) {
        List<PoiItem> result = new ArrayList<>();
        DeviceLocationSource source = DeviceLocationSource.read();
        if (source == null) {
            return result;
        }
        if (center != null && DeviceLocationSource.distance(center.getLatitude(), center.getLongitude(),
                source.latitude, source.longitude) > radiusMeters) {
            return result;
        }
        String address = source.address != null ? source.address : "";
        if (keyword != null && !keyword.isEmpty() && !address.contains(keyword)) {
            return result;
        }
        result.add(new PoiItem("device", new LatLonPoint(source.latitude, source.longitude), address, address));
        return result;
    }
}
