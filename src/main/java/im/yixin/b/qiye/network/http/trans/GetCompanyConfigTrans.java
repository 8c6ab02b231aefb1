/*
 * Wraps command 501. A GetCompanyConfigReqInfo is serialized by FNHttpsParser, and the reply is
 * decoded into GetCompanyConfigResInfo. The constructor has to store the request first, since
 * encode reads only from getReqData.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.GetCompanyConfigReqInfo;
import im.yixin.b.qiye.network.http.res.GetCompanyConfigResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取公司配置
 */
public class GetCompanyConfigTrans extends FNHttpsTrans {

    public GetCompanyConfigTrans(GetCompanyConfigReqInfo reqInfo) {
        super(2000, 2120);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // The caller casts the Object result to GetCompanyConfigResInfo; decode catches nothing,
        // so any HttpDataException propagates.
        return buildJsonToContactObj(strResBody, GetCompanyConfigResInfo.class);
    }

    @Override
    public int getCmd() {
        return 501;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
