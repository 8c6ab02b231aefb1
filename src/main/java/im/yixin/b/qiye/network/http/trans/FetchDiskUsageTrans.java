/*
 * Fetches cloud-disk usage. The FetchDiskUsageReqInfo given to the constructor is serialized to
 * JSON by encode. decode parses the reply into FetchDiskUsageResInfo through the NoCheck variant.
 * getCmd reports 730.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.FetchDiskUsageReqInfo;
import im.yixin.b.qiye.network.http.res.FetchDiskUsageResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 *获取网盘使用量
 */
public class FetchDiskUsageTrans extends FNHttpsTrans {
    public FetchDiskUsageTrans(FetchDiskUsageReqInfo clsReqData) {
        super(2000, 2154);
        setReqData(clsReqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // This is the two-argument form: no key name is passed, unlike the disk permission fetch,
        // which passes "list".
        return buildJsonToContactObjNoCheck(strResBody, FetchDiskUsageResInfo.class);
    }

    @Override
    public int getCmd() {
        return 730;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
