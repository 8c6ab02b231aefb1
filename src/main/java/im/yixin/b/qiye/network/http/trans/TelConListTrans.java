/*
 * A transaction with no parameters: no request is set, encode returns null, and the reply is
 * parsed into TelConListResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.res.TelConListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取预约会议列表
 */
public class TelConListTrans extends FNHttpsTrans {

    public TelConListTrans() {
        // The no-argument constructor never calls setReqData.
        super(2000, 2055);
    }

    @Override
    public Object encode() {
        // No parameters: the body goes out as "{}".
        return null;
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // Parse failures propagate as HttpDataException.
        return buildJsonToContactObj(strResBody, TelConListResInfo.class);
    }

    @Override
    public int getCmd() {
        // Command code 551, returned unchanged on each call.
        return 551;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
