package im.yixin.b.qiye.module.attendance.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * A place offered for an outing punch: its coordinates, address and, for a nearby point of
 * interest, its name. The punch sends it as the attendance record.
 */
public class LocationWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private double lat;
    private double lng;
    private String address;
    private String title;

    public LocationWrapper() {
    }

    public LocationWrapper(double lat, double lng, String address, String title) {
        this.lat = lat;
        this.lng = lng;
        this.address = address;
        this.title = title;
    }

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @JSONField(serialize = false)
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
