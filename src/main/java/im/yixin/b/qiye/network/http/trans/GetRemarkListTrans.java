/*
 * Serializes a GetRemarkNameReqInfo to JSON and parses the reply into GetRemarkResInfo.
 * SetRemarkNameTrans uses SetRemarkNameReqInfo and decodes SetRemarkResInfo, so the two share
 * neither request nor result class.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.GetRemarkNameReqInfo;
import im.yixin.b.qiye.network.http.res.GetRemarkResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取备注名列表
 */
public class GetRemarkListTrans extends FNHttpsTrans {

    public GetRemarkListTrans(GetRemarkNameReqInfo reqInfo) {
        super(2000, 2121);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, GetRemarkResInfo.class);
    }

    @Override
    public int getCmd() {
        return 448;
    }

    /**
     * Returns null, not an empty HashMap, so anything calling getPropertys must allow for a null
     * result.
     */
    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
