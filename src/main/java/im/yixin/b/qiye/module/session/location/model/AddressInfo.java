package im.yixin.b.qiye.module.session.location.model;

import java.io.Serializable;

/**
 * The place a location message carries: coordinates, address, address detail and the url of
 * its map picture.
 */
public class AddressInfo implements Serializable {
    private double lat;
    private double lng;
    private String addr;
    private String addrDesc;
    private String picUrl;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getAddrDesc() {
        return addrDesc;
    }

    public void setAddrDesc(String addrDesc) {
        this.addrDesc = addrDesc;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
