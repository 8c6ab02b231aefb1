// Part of the AMap location stand-in: the "location device". The position it reports comes from the
// Java system property qiye.location = "lat,lng[,address]", read at the time of each request.
// Without it (or with an unreadable value) there is no fix.
package com.amap.api.location;

public final class DeviceLocationSource {

    /** Name of the system property that holds the device position. */
    public static final String PROPERTY = "qiye.location";

    public final double latitude;
    public final double longitude;
    /** May be null when the setting carries no address. */
    public final String address;

    private DeviceLocationSource(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    /** The current position, or null when none is set. */
    public static DeviceLocationSource read() {
        String value = System.getProperty(PROPERTY);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String[] parts = value.split(",", 3);
        if (parts.length < 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            String address = parts.length > 2 && !parts[2].trim().isEmpty() ? parts[2].trim() : null;
            return new DeviceLocationSource(lat, lng, address);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres between two points. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000d;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1d, Math.sqrt(a)));
    }
}
