/*
 * Unlike the other calls here, this class extends FNSignGetHttpsTrans, takes no request object and
 * encodes nothing. It reads its command from the constant FNHttpsPolicy.SCMD.ADD_GROUP_BY_QR_CODE
 * instead of a literal, and the reply is parsed into EnterGroupByQRResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.res.EnterGroupByQRResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNSignGetHttpsTrans;

import java.util.HashMap;

/**
 * 扫描二维码加入群（验签地址）
 */
public class EnterGroupByQRSTrans extends FNSignGetHttpsTrans {

    public EnterGroupByQRSTrans() {
        super(1000, 1001);
    }

    @Override
    public Object encode() {
        // No request data is ever set, so there is nothing to encode and null is returned.
        return null;
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // 450 (already in the team) also carries the team info, so the result is read whatever
        // the code.
        return buildJsonToContactObjNoCheck(strResBody, EnterGroupByQRResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.SCMD.ADD_GROUP_BY_QR_CODE;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
