// Stand-in for the Baidu location SDK's request options (com.baidu.location.LocationClientOption).
package com.baidu.location;

public class LocationClientOption {
    private int scanSpan;
    private boolean isNeedAddress = true;

    public LocationClientOption() {
    }

    public LocationClientOption(LocationClientOption other) {
        this.scanSpan = other.scanSpan;
        this.isNeedAddress = other.isNeedAddress;
    }

    /** Milliseconds between fixes; below 1000 a single fix is taken. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setIsNeedAddress(boolean need) {
        this.isNeedAddress = need;
    }

    public boolean isNeedAddress() {
        return isNeedAddress;
    }
}
