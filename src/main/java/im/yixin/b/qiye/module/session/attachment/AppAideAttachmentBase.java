/*
 * Shared holder for an AppAideInfo payload. Subclasses pass their type code and implement
 * parseData, while packing and the getter both use the common mAppAide field.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.network.http.res.AppAideInfo;

public abstract class AppAideAttachmentBase extends BaseAttachment {
    protected AppAideInfo mAppAide;

    /**
     * Package-private, so only classes in this package can extend it.
     */
    AppAideAttachmentBase(int type) {
        super(type);
    }

    @Override
    protected JSONObject packData() {
        return (JSONObject) JSONObject.toJSON(mAppAide);
    }

    public AppAideInfo getAppAide() {
        return mAppAide;
    }
}
