/*
 * Wraps the request that opens a team's disk: the constructor stores the CreateGroupReqInfo,
 * encode turns it into the body, decode turns the reply into a FileMetaResInfo for the root
 * folder, and getCmd names the command.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.CreateGroupReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * Opens a team's cloud disk (or finds it open); the reply is its root folder.
 */
public class CreateGroupTrans extends FNHttpsTrans {

    public CreateGroupTrans(CreateGroupReqInfo reqInfo) {
        super(2000, 2193);
        // This must happen before encode, which reads the stored request back through getReqData.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // Keep this in step with CreateGroupTask, which passes FileMetaResInfo.class to its base
        // as well; a bad body throws HttpDataException.
        return buildJsonToContactObj(strResBody, FileMetaResInfo.class);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.CLOUD_DISK_CREATE_GROUP;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
