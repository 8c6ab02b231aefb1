/*
 * Sends a GetQRCodeReqInfo as JSON and reads the reply into GetQRCodeResInfo. ResetQRTrans sits
 * beside it with 2022 and 705, against this class's 2021 and 704, but decodes NoResInfo instead.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.GetQRCodeReqInfo;
import im.yixin.b.qiye.network.http.res.GetQRCodeResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取群二维码
 */
public class GetQRCodeTrans extends FNHttpsTrans {

    public GetQRCodeTrans(GetQRCodeReqInfo reqInfo) {
        super(2000, 2021);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * All parsing is left to buildJsonToContactObj, with GetQRCodeResInfo as the target type; this
     * class checks nothing in the body itself.
     */
    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, GetQRCodeResInfo.class);
    }

    @Override
    public int getCmd() {
        return 704;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
