/*
 * Serializes a SetFrequentUserReqInfo to JSON and parses the reply into
 * GetFrequentUserListResInfo. That is the same result class GetFrequentUserListTrans decodes, so
 * setting and reading produce one result type.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.SetFrequentUserReqInfo;
import im.yixin.b.qiye.network.http.res.GetFrequentUserListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 设置常用联系人
 */
public class SetFrequentUserTrans extends FNHttpsTrans {

    public SetFrequentUserTrans(SetFrequentUserReqInfo reqInfo) {
        super(2000, 2075);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * Changing the result class here would make this call's result differ from
     * GetFrequentUserListTrans, which also decodes GetFrequentUserListResInfo.
     */
    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, GetFrequentUserListResInfo.class);
    }

    @Override
    public int getCmd() {
        return 440;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
