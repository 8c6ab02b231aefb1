/*
 * Serializes a LoginReqInfo to JSON and parses the reply into LoginResInfo. The request object
 * given to the constructor is the only state, and encode reads it back through getReqData.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.LoginReqInfo;
import im.yixin.b.qiye.network.http.res.LoginResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 登录
 */
public class LoginTrans extends FNHttpsTrans {

    public LoginTrans(LoginReqInfo reqInfo) {
        super(2000, 2004);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * Any HttpDataException thrown while mapping the body onto LoginResInfo passes straight to the
     * caller uncaught.
     */
    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, LoginResInfo.class);
    }

    @Override
    public int getCmd() {
        return 102;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
