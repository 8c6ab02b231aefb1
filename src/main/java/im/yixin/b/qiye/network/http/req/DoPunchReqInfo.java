/*
 * Serializable bean gathering the inputs of a punch: a street address, a float latitude and
 * longitude, a device name and id, and the network type, address and name. Each value has its own
 * getter and setter. A public punchStatus field, typed by the attendance screen's PunchType,
 * travels on the same object.
 */
package im.yixin.b.qiye.network.http.req;

import im.yixin.qiye.module.attendance.AttendanceActivity;
import java.io.Serializable;

public class DoPunchReqInfo implements Serializable {

    private String address;
    /**
     * A float keeps about seven significant digits, so a coordinate such as 120.123456 (nine
     * digits) loses its last decimal places when stored here.
     */
    private float lat;
    private float lng;
    /**
     * The device fields and the network fields are independent strings that start null. Setting
     * one never fills another.
     */
    private String device;
    private String deviceId;
    private String network;
    private String networkAddress;
    private String networkName;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public float getLng() {
        return lng;
    }

    public void setLng(float lng) {
        this.lng = lng;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getNetworkAddress() {
        return networkAddress;
    }

    public void setNetworkAddress(String networkAddress) {
        this.networkAddress = networkAddress;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    /**
     * 打卡类型，结果返回时交给界面
     */
    public AttendanceActivity.PunchType punchStatus;
}
