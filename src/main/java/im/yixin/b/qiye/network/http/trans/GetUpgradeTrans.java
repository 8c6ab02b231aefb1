/*
 * Converts a GetUpgradeReqInfo to JSON for sending and reads the answer into GetUpgradeResInfo.
 * The only state is the request object saved by the constructor, which encode reads back each time
 * it runs.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.GetUpgradeReqInfo;
import im.yixin.b.qiye.network.http.res.GetUpgradeResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 检查升级
 */
public class GetUpgradeTrans extends FNHttpsTrans {

    public GetUpgradeTrans(GetUpgradeReqInfo reqInfo) {
        super(2000, 2016);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * decode never looks at the request; its result depends only on the body text it is given and
     * the GetUpgradeResInfo class.
     */
    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, GetUpgradeResInfo.class);
    }

    @Override
    public int getCmd() {
        return 600;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
