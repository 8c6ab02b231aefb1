// Stand-in for the AMap map SDK (com.amap.api.maps), a map renderer: where the map's camera looks and how close.
package com.amap.api.maps.model;

public final class CameraPosition {
    /** Null until the camera is first moved to a point. */
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
