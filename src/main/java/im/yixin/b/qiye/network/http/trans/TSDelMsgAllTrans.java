/*
 * A transaction with no parameters: no request data is set, encode returns null, and the reply is
 * parsed into NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 删除全部动态消息
 */
public class TSDelMsgAllTrans extends FNHttpsTrans {

    /**
     * Takes no arguments and never calls setReqData, so getReqData is not used anywhere in this
     * class.
     */
    public TSDelMsgAllTrans() {
        super(2000, 2044);
    }

    @Override
    public Object encode() {
        // No parameters: the body goes out as "{}".
        return null;
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        // Command code 533, one above the 532 used by TSDelMsgTrans.
        return 533;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
