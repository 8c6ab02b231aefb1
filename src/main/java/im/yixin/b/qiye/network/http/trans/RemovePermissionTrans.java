/*
 * Deletes a permission setting as command 0x2e6 (742). The RemovePermissionReqInfo is encoded
 * through FNHttpsParser.buildObjToJson, and the status-only reply is mapped onto NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.RemovePermissionReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * 删除权限配置
 *
 */
public class RemovePermissionTrans extends FNHttpsTrans {

    public RemovePermissionTrans(RemovePermissionReqInfo reqData){
        super(2000, 2159);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * Goes through the NoCheck decoder, like the file move, rename and sync calls.
     */
    @Override
    public Object decode(String result) throws HttpDataException {
        return buildJsonToContactObjNoCheck(result, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        return 0x0002e6; //742;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
