/*
 * Sends a CreateUserReqInfo, serialized by FNHttpsParser, under command 101 and decodes the reply
 * into CreateUserResInfo. Because the request and response types differ, the caller reads results
 * only from the decoded object.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.CreateUserReqInfo;
import im.yixin.b.qiye.network.http.res.CreateUserResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 创建用户
 */
public class CreateUserTrans extends FNHttpsTrans {

    public CreateUserTrans(CreateUserReqInfo reqInfo) {
        super(2000, 2003);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, CreateUserResInfo.class);
    }

    @Override
    public int getCmd() {
        return 101;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        // Supplies no extra property map and returns null.
        return null;
    }
}
