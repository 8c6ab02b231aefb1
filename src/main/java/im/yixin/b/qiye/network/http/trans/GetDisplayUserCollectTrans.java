/*
 * Fetches a user statistics list. The no-argument constructor sets no request data, so encode
 * serializes whatever the base holds. decode parses the reply into DisplayUserCollectResult with
 * "list" as the key argument. getCmd reports 1002, the only four-digit command in this package. A
 * time_range value can be stored and read back through its getter and setter.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.res.DisplayUserCollectResult;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * 获取用户统计列表
 */
public class GetDisplayUserCollectTrans extends FNHttpsTrans {

    private int time_range;

    public GetDisplayUserCollectTrans() {
        super(2000, 2184);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, DisplayUserCollectResult.class,"list");
    }

    @Override
    public int getCmd() {
        return 1002;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    public int getTime_range() {
        return time_range;
    }

    public void setTime_range(int time_range) {
        this.time_range = time_range;
    }
}
