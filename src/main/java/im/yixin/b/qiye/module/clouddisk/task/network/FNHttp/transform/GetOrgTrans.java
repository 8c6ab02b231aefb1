/*
 * Wraps the request for the organisation's space: the constructor stores the GetOrgReqInfo, encode
 * turns it into the body, decode gives a GetOrgResInfo, and getCmd names the command.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.GetOrgReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.GetOrgResInfo;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * Reads the organisation's cloud disk space.
 */
public class GetOrgTrans extends FNHttpsTrans {

    public GetOrgTrans(GetOrgReqInfo reqInfo) {
        super(2000, 2195);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // This must name the same class GetOrgTask gives its base, GetOrgResInfo; a body that does
        // not fit throws HttpDataException.
        return buildJsonToContactObj(strResBody, GetOrgResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.CLOUD_DISK_GET_ORG;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        // Returns null rather than an empty map; any reader must allow for null.
        return null;
    }
}
