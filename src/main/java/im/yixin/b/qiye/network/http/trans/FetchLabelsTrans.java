/*
 * Sends a FetchLabelsReqInfo as JSON under command 623. Unlike most calls here, it hands back the
 * reply's result text as a String instead of a typed object, leaving the parsing to the caller.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.FetchLabelsReqInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取任务标签
 */
public class FetchLabelsTrans extends FNHttpsTrans {

    public FetchLabelsTrans(FetchLabelsReqInfo reqInfo) {
        super(2000, 2134);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        // The request is serialized in the usual way; only decoding differs for this call.
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // The raw "result" text is kept as the result data.
        return buildJsonToString(strResBody);
    }

    @Override
    public int getCmd() {
        return 623;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
