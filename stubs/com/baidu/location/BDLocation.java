// Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation): latitude, longitude,
// address text and structured address (never null).
package com.baidu.location;

public class BDLocation {

    /** A fix was taken. */
    public static final int TypeGpsLocation = 61;
    /** No fix: no location source is set or the permission is missing. */
    public static final int TypeCriteriaException = 62;

    double latitude;
    double longitude;
    String addrStr;
    Address address = new Address(null);
    private int locType = TypeCriteriaException;

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public Address getAddress() {
        return address;
    }
}
