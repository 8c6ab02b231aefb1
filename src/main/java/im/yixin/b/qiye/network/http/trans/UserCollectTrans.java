/*
 * Posts the request data and decodes the reply onto NoResInfo with the no-check parse, keeping the
 * code and message.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class UserCollectTrans extends FNHttpsTrans {

    /**
     * Sets no request data, so encode serialises whatever setReqData last stored, which is null by
     * default.
     */
    public UserCollectTrans() {
        super(2000, 2183);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String content) throws HttpDataException {
        return buildJsonToContactObjNoCheck(content, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        return 1001;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
