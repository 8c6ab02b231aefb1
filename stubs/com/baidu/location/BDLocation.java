// Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation). The app reads the fields
// under the names the SDK build it was written against exposes: c latitude, d longitude, i address
// text, j structured address (never null).
package com.baidu.location;

public class BDLocation {

    /** A fix was taken. */
    public static final int TypeGpsLocation = 61;
    /** No fix: no location source is set or the permission is missing. */
    public static final int TypeCriteriaException = 62;

    public double c;
    public double d;
    public String i;
    public Address j = new Address(null);
    private int locType = TypeCriteriaException;

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public double getLatitude() {
        return c;
    }

    public double getLongitude() {
        return d;
    }

    public String getAddrStr() {
        return i;
    }
}
