/*
 * Fetches the parameters for the feedback page link. The constructor sets no request data, so
 * encode serializes whatever getReqData returns from the base. decode parses the reply into
 * FeedbackUrlResInfo. getCmd reports 559.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.res.FeedbackUrlResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 *问题反馈页面链接参数
 */
public class FeebackUrlTrans extends FNHttpsTrans {
    /**
     * Takes no arguments and, unlike most trans here, never calls setReqData.
     */
    public FeebackUrlTrans() {
        super(2000, 2165);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, FeedbackUrlResInfo.class);
    }

    @Override
    public int getCmd() {
        return 559;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
