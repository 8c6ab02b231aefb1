/*
 * Sends a SetRemarkNameReqInfo as JSON and parses the reply into SetRemarkResInfo. The request
 * object stored by the constructor is the only input encode uses.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.SetRemarkNameReqInfo;
import im.yixin.b.qiye.network.http.res.SetRemarkResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 设置备注名
 */
public class SetRemarkNameTrans extends FNHttpsTrans {

    public SetRemarkNameTrans(SetRemarkNameReqInfo reqInfo) {
        super(2000, 2073);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * The reply is mapped onto SetRemarkResInfo, a different class from the GetRemarkResInfo that
     * GetRemarkListTrans decodes.
     */
    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, SetRemarkResInfo.class);
    }

    @Override
    public int getCmd() {
        return 447;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
