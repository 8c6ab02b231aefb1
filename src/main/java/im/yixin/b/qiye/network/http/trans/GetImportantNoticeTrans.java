/*
 * Turns a GetImportantNoticeInfo into a JSON request body and parses the reply into
 * GetImportantNoticeResInfo. The only state is the request data the constructor passes to
 * setReqData before encode reads it.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.GetImportantNoticeInfo;
import im.yixin.b.qiye.network.http.res.GetImportantNoticeResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取重要通知
 */
public class GetImportantNoticeTrans extends FNHttpsTrans {

    public GetImportantNoticeTrans(GetImportantNoticeInfo reqInfo) {
        super(2000, 2048);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, GetImportantNoticeResInfo.class);
    }

    /**
     * Each class shown returns a different command number, and 537 is returned by no other class
     * here.
     */
    @Override
    public int getCmd() {
        return 537;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
