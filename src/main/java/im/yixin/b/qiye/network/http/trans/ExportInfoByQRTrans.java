/*
 * Requests an export of employee information after a QR-code scan. encode serializes the
 * ExportInfoScanQrCodeReq from the constructor. decode logs the raw reply through Logger before
 * parsing it into NoResInfo with buildJsonToContactObj. getCmd reports 489.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.ExportInfoScanQrCodeReq;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 *扫码导出员工资料
 */
public class ExportInfoByQRTrans extends FNHttpsTrans {
    public ExportInfoByQRTrans(ExportInfoScanQrCodeReq clsReq) {
        super(2000, 2181);
        setReqData(clsReq);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // The log prefix reads ExportInfoQRCodeTrans rather than this class name, so search the
        // logs for that string.
        Logger.log("ExportInfoQRCodeTrans resp : " + strResBody);
        return buildJsonToContactObj(strResBody, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        return 489;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
