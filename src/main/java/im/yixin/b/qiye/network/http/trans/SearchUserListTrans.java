/*
 * Sends a SearchUserListReqInfo as JSON and parses the reply into SearchUserListResInfo. encode
 * reads the request saved by the constructor, and decode works only from the body text it
 * receives.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.SearchUserListReqInfo;
import im.yixin.b.qiye.network.http.res.SearchUserListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 搜索用户
 */
public class SearchUserListTrans extends FNHttpsTrans {

    public SearchUserListTrans(SearchUserListReqInfo reqInfo) {
        super(2000, 2076);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * buildJsonToContactObj does all the mapping onto SearchUserListResInfo, and this class adds
     * no checks on the result.
     */
    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, SearchUserListResInfo.class);
    }

    @Override
    public int getCmd() {
        return 446;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
