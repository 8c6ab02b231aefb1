/*
 * Sends a request to add a permission to a folder. The constructor stores the request object,
 * encode serializes it to JSON through FNHttpsParser, and decode maps the reply onto NoResInfo
 * with the NoCheck parse variant. getCmd reports 740.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.AddFolderPermissionReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 *添加文件夹权限
 */
public class AddFolderPermissionTrans extends FNHttpsTrans {
    public AddFolderPermissionTrans(AddFolderPermissionReqInfo clsReqData) {
        // Every trans in this package passes 2000 as the first value; the second differs per
        // class, here 2157.
        super(2000, 2157);
        setReqData(clsReqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObjNoCheck(strResBody, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        return 740;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        // No extra property map is supplied for this request.
        return null;
    }
}
