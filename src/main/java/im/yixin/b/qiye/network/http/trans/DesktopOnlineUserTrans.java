/*
 * Queries which users are online on the desktop client. encode sends the DesktopOnlineReqInfo as
 * JSON. decode parses the reply into DesktopOnlineUserResInfo through the NoCheck variant. getCmd
 * reports 461.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.DesktopOnlineReqInfo;
import im.yixin.b.qiye.network.http.res.DesktopOnlineUserResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 *获取桌面端在线用户
 */
public class DesktopOnlineUserTrans extends FNHttpsTrans {
    public DesktopOnlineUserTrans(DesktopOnlineReqInfo reqInfo) {
        super(2000, 2162);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // The key argument here is "result", not the "list", "files" or "urls" that other replies
        // in this package pass.
        return buildJsonToContactObjNoCheck(strResBody, DesktopOnlineUserResInfo.class,"result");
    }

    @Override
    public int getCmd() {
        return 461;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
