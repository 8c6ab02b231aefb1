/*
 * Sends a GetFrequentUserListReqInfo as JSON and maps the reply onto GetFrequentUserListResInfo.
 * SetFrequentUserTrans decodes into that same result class, so both calls hand back one result
 * type.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.GetFrequentUserListReqInfo;
import im.yixin.b.qiye.network.http.res.GetFrequentUserListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取常用联系人
 */
public class GetFrequentUserListTrans extends FNHttpsTrans {

    public GetFrequentUserListTrans(GetFrequentUserListReqInfo reqInfo) {
        super(2000, 2074);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * Any HttpDataException raised while parsing the body is not caught here and reaches whoever
     * runs the transaction.
     */
    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, GetFrequentUserListResInfo.class);
    }

    @Override
    public int getCmd() {
        return 441;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
