/*
 * Wraps one page of a team sync: syncPullFileByPage builds a new instance for each page and runs
 * it through a SyncFileTask created with async false and started by syncExecute. Encode turns the
 * stored SyncFileReqInfo into the body, and decode gives a SyncFileResInfo.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.SyncFileReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.SyncFileResInfo;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * Reads a page of a team's files changed since a time.
 */
public class SyncFileTrans extends FNHttpsTrans {

    public SyncFileTrans(SyncFileReqInfo reqInfo) {
        super(2000, 2197);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // This must match the class SyncFileTask passes to its base; a malformed page throws
        // HttpDataException, and the pull then stops.
        return buildJsonToContactObj(strResBody, SyncFileResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.CLOUD_DISK_SYNC_FILE_BY_PAGE;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        // Returns null rather than an empty map; any reader must allow for null.
        return null;
    }
}
