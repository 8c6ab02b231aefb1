/*
 * Sends a TelConfigReqInfo as JSON and decodes the reply into TelConfigResInfo, overriding only
 * the encode, decode, command and property hooks of FNHttpsTrans.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.TelConfigReqInfo;
import im.yixin.b.qiye.network.http.res.TelConfigResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取会议配置
 */
public class TelConfigTrans extends FNHttpsTrans {

    public TelConfigTrans(TelConfigReqInfo reqInfo) {
        super(2000, 2053);
        // The request stored here is the one that encode later serializes.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // A parse failure reaches the caller as HttpDataException.
        return buildJsonToContactObj(strResBody, TelConfigResInfo.class);
    }

    @Override
    public int getCmd() {
        // Command code 550, the lowest among the conference transactions here.
        return 550;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
