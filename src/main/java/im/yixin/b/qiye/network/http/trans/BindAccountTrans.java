/*
 * Sends a BindAccountReqInfo as JSON and decodes the reply into a LoginResInfo rather than into a
 * bind-specific bean.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.BindAccountReqInfo;
import im.yixin.b.qiye.network.http.res.LoginResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 绑定账号
 */
public class BindAccountTrans extends FNHttpsTrans {

    public BindAccountTrans(BindAccountReqInfo reqInfo) {
        super(2000, 2124);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // decode declares HttpDataException and does not catch it, so any such exception from the
        // inherited parser reaches the caller unchanged.
        return buildJsonToContactObj(strResBody, LoginResInfo.class);
    }

    @Override
    public int getCmd() {
        return 114;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
