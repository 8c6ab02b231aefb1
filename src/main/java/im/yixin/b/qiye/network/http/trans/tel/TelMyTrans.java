/*
 * Fetches the user's own meeting settings. The TelMyReqInfo from the constructor is stored, sent
 * as JSON, and the reply is read into TelMyResInfo.
 */
package im.yixin.b.qiye.network.http.trans.tel;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.tel.TelMyReqInfo;
import im.yixin.b.qiye.network.http.res.tel.TelMyResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取我的会议配置
 */
public class TelMyTrans extends FNHttpsTrans {

    public TelMyTrans(TelMyReqInfo reqInfo) {
        super(2000, 2090);
        // encode reads this stored request back when the body is built.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, TelMyResInfo.class);
    }

    @Override
    public int getCmd() {
        // A fixed command code for these settings.
        return 562;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
