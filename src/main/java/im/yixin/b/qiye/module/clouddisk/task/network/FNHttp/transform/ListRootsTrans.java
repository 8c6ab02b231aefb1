/*
 * Wraps the request for the teams' root folders: the constructor stores the ListRootsReqInfo,
 * encode turns it into the body, decode gives a SyncFileResInfo, and getCmd names the command.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.ListRootsReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.SyncFileResInfo;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * Lists the root folders of the given teams' cloud disks.
 */
public class ListRootsTrans extends FNHttpsTrans {

    public ListRootsTrans(ListRootsReqInfo reqInfo) {
        super(2000, 2196);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // Shares its reply class with SyncFileTrans, so each root comes back as an entry of
        // fileList; ListRootsTask passes the same class, and a bad body throws HttpDataException.
        return buildJsonToContactObj(strResBody, SyncFileResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.CLOUD_DISK_LIST_ROOTS;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        // Returns null rather than an empty map; any reader must allow for null.
        return null;
    }
}
