// Stand-in for the AMap map SDK (com.amap.api.maps), a map renderer: how and how often the own position is shown.
package com.amap.api.maps.model;

public final class MyLocationStyle {
    /**
     * Defaults to 2000 ms and keeps any interval as given, where the AMap class defaults to 1000
     * ms and treats smaller values as 1000.
     */
    private long interval = 2000;
    private int myLocationType;
    private BitmapDescriptor myLocationIcon;
    private boolean showMyLocation = true;
    private int radiusFillColor;
    private int strokeColor;

    /** Milliseconds between own-position updates. */
    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.myLocationIcon = icon;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        this.showMyLocation = show;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return myLocationIcon;
    }

    public boolean isMyLocationShowing() {
        return showMyLocation;
    }

    public int getRadiusFillColor() {
        return radiusFillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }
}
