/*
 * Location message attachment that carries one AddressInfo: parseData fills it from the message
 * JSON through fastjson, packData turns it back into a JSONObject, and the setters let callers
 * build one before sending.
 */
package im.yixin.b.qiye.module.session.location.attachment;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.session.attachment.BaseAttachment;
import im.yixin.b.qiye.module.session.location.model.AddressInfo;

/**
 * <p/>
 * 定位附件<br>
 */
public class LocationAttachment extends BaseAttachment {

    /** 地址信息 */
    private AddressInfo addressInfo;

    public LocationAttachment() {
        super(14);
    }

    public LocationAttachment(AddressInfo addressInfo) {
        super(14);
        this.addressInfo = addressInfo;
    }

    public void setAddressInfo(AddressInfo addressInfo) {
        this.addressInfo = addressInfo;
    }

    public AddressInfo getAddressInfo() {
        return addressInfo;
    }

    @Override
    protected void parseData(JSONObject data) {
        // Any conversion failure is swallowed, so addressInfo keeps whatever it held before (null
        // for a fresh instance) and readers must check it for null.
        try {
            addressInfo = JSONObject.toJavaObject(data, AddressInfo.class);
        } catch (Exception e) {

        }
    }

    @Override
    protected JSONObject packData() {
        return (JSONObject) JSONObject.toJSON(addressInfo);
    }
}
