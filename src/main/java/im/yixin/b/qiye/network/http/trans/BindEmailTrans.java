/*
 * Sends a BindEmailReqInfo as JSON and decodes the reply into NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.BindEmailReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 绑定邮箱
 */
public class BindEmailTrans extends FNHttpsTrans {

    public BindEmailTrans(BindEmailReqInfo reqInfo) {
        super(2000, 2050);
        // Storing the request here is required: encode reads it back through getReqData and
        // serializes it with FNHttpsParser.buildObjToJson.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        return 538;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        // No extra properties: null is returned, not an empty map.
        return null;
    }
}
