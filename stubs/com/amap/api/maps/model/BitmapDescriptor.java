// Stand-in for the AMap map SDK (com.amap.api.maps), a map renderer: an icon given by a drawable resource.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
