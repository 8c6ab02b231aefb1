/*
 * Requests the user's custom app grouping. encode hands the request data to
 * FNHttpsParser.buildObjToJson, decode turns the reply into an AppGroupList together with the
 * extra "list" argument, and getCmd marks the call as command 0x1d0 (464).
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.module.work.model.AppGroupList;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * 获取用户自定义分组
 *
 */
public class GetUserAppGroupTrans extends FNHttpsTrans {

    /**
     * Sets no request data, so encode sends whatever the base class holds when it runs.
     */
    public GetUserAppGroupTrans() {
        super(2000, 2177);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String result) throws HttpDataException {
        return buildJsonToContactObj(result, AppGroupList.class, "list");
    }

    @Override
    public int getCmd() {
        return 0x0001d0;
    }


    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
