/*
 * A transaction with no parameters that stores no request, returns null from encode, and decodes
 * the reply into the shared TelBookConferenceResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取最近的会议
 */
public class TelConferenceTrans extends FNHttpsTrans {

    public TelConferenceTrans() {
        // Stores no request; only the two base-class codes are set.
        super(2000, 2054);
    }

    @Override
    public Object encode() {
        // No parameters: the body goes out as "{}".
        return null;
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // This result class is the same one used by TelCancelTrans and TelDetailTrans.
        return buildJsonToContactObj(strResBody, TelBookConferenceResInfo.class);
    }

    @Override
    public int getCmd() {
        // Command code 557, returned unchanged on each call.
        return 557;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
