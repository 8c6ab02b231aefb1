/*
 * Serializable response holding a list of permission metadata.
 */
package im.yixin.b.qiye.network.http.res;

import com.alibaba.fastjson.annotation.JSONField;

import im.yixin.b.qiye.module.cloudstorage.model.PermissionMetaData;

import java.io.Serializable;
import java.util.List;

public class FetchDiskPermissionResInfo implements Serializable {

    /**
     * fastjson maps the JSON key list onto perms, so the field name differs from the payload key.
     */
    @JSONField(name = "list")
    List<PermissionMetaData> perms;

    public List<PermissionMetaData> getPerms() {
        return perms;
    }

    public void setPerms(List<PermissionMetaData> perms) {
        this.perms = perms;
    }
}
