/*
 * Requests an export of the user's own personal information. encode turns the ExportSelfInfoReq
 * into JSON. decode logs the full reply before mapping it onto NoResInfo with
 * buildJsonToContactObj. getCmd reports 488, next to the 489 of the QR-based export.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.ExportSelfInfoReq;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 *导出个人信息
 */
public class ExportSelfInfoTrans extends FNHttpsTrans {
    public ExportSelfInfoTrans(ExportSelfInfoReq clsReq) {
        super(2000, 2182);
        setReqData(clsReq);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // The body is logged ahead of parsing, so it appears even if parsing then throws.
        Logger.log("ExportSelfInfoTrans resp : " + strResBody);
        return buildJsonToContactObj(strResBody, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        return 488;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
