/*
 * Fetches the permissions on a folder. encode serializes the FetchFolderPermissionReqInfo from the
 * constructor. decode reuses FetchDiskPermissionResInfo, the same target type as the whole-disk
 * permission fetch. getCmd reports 738.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.FetchFolderPermissionReqInfo;
import im.yixin.b.qiye.network.http.res.FetchDiskPermissionResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 *获取文件夹权限
 */
public class FetchFolderPermissionTrans extends FNHttpsTrans {
    public FetchFolderPermissionTrans(FetchFolderPermissionReqInfo clsReqData) {
        super(2000, 2156);
        setReqData(clsReqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // Unlike FetchDiskPermissionTrans, no "list" key is passed here, so the two calls feed the
        // same type through different parse forms.
        return buildJsonToContactObjNoCheck(strResBody, FetchDiskPermissionResInfo.class);
    }

    @Override
    public int getCmd() {
        return 738;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
