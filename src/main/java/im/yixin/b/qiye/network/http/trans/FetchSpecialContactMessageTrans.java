/*
 * Wraps command 905. A FetchSpecialContactMessageReqInfo goes out as JSON, and the reply is
 * decoded into FetchSpecialContactMessageResInfo. The command, encoding and decoding are all fixed
 * in code, so every instance issues the same command.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.FetchSpecialContactMessageReqInfo;
import im.yixin.b.qiye.network.http.res.FetchSpecialContactMessageResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取特殊联系人消息
 */
public class FetchSpecialContactMessageTrans extends FNHttpsTrans {

    public FetchSpecialContactMessageTrans(FetchSpecialContactMessageReqInfo reqInfo) {
        // The request data is attached at once so that encode has it.
        super(2000, 2130);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, FetchSpecialContactMessageResInfo.class);
    }

    @Override
    public int getCmd() {
        return 905;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
