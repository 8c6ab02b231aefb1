/*
 * Sends a SetBusyReqInfo as JSON and parses the reply into GetUserStatusResInfo. Although the call
 * sets a value, its reply is decoded into a class named for reading status, so look at that class
 * for the fields returned.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.SetBusyReqInfo;
import im.yixin.b.qiye.network.http.res.GetUserStatusResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 设置忙碌状态
 */
public class SetBusyTrans extends FNHttpsTrans {

    public SetBusyTrans(SetBusyReqInfo reqInfo) {
        super(2000, 2014);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * Any HttpDataException raised while mapping the body onto GetUserStatusResInfo passes up
     * uncaught.
     */
    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, GetUserStatusResInfo.class);
    }

    @Override
    public int getCmd() {
        return 404;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
