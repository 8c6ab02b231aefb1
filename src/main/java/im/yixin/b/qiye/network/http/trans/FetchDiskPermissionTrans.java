/*
 * Fetches the cloud-disk permissions. No request data is set, and encode returns null instead of
 * serializing anything. decode parses the reply into FetchDiskPermissionResInfo with "list" as the
 * key argument. getCmd reports 739.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.res.FetchDiskPermissionResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 *获取网盘权限
 */
public class FetchDiskPermissionTrans extends FNHttpsTrans {
    public FetchDiskPermissionTrans() {
        super(2000, 2155);
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObjNoCheck(strResBody, FetchDiskPermissionResInfo.class, "list");
    }

    @Override
    public Object encode() {
        return null;
    }

    @Override
    public int getCmd() {
        return 739;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
