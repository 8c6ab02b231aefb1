/*
 * A transaction with no parameters: no request is ever stored, encode returns null, and the reply
 * is parsed into TSGetTopicListResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.res.TSGetTopicListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取话题列表
 */
public class TSGetTopicListTrans extends FNHttpsTrans {

    public TSGetTopicListTrans() {
        // The no-argument constructor skips setReqData, so no request object exists for this
        // transaction.
        super(2000, 2046);
    }

    @Override
    public Object encode() {
        // No parameters: the body goes out as "{}".
        return null;
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // Only the reply is typed here; HttpDataException from parsing is not caught.
        return buildJsonToContactObj(strResBody, TSGetTopicListResInfo.class);
    }

    @Override
    public int getCmd() {
        // Command code 535, returned unchanged on each call.
        return 535;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
