/*
 * Fetches file links. encode sends the FetchFileUrlReqInfo as JSON. decode parses the reply into
 * FetchFileUrlResInfo through the NoCheck variant. getCmd reports 733.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.FetchFileUrlReqInfo;
import im.yixin.b.qiye.network.http.res.FetchFileUrlResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 *获取文件链接
 */
public class FetchFileUrlTrans extends FNHttpsTrans {
    public FetchFileUrlTrans(FetchFileUrlReqInfo clsReqData) {
        super(2000, 2151);
        setReqData(clsReqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // The "urls" key is specific to this reply; the other disk calls pass "list", "files" or
        // no key at all.
        return buildJsonToContactObjNoCheck(strResBody, FetchFileUrlResInfo.class, "urls");
    }

    @Override
    public int getCmd() {
        return 733;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
