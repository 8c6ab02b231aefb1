package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform;

import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.GetTicketReqInfo;
import im.yixin.b.qiye.network.http.trans.GetTicketTrans;

/**
 * The ticket the drive server asks for when a team's files are read, written or previewed: the
 * team disk's own ticket command, with the request and reply of the app ticket.
 */
public class GetDiskTicketTrans extends GetTicketTrans {

    public GetDiskTicketTrans(GetTicketReqInfo reqInfo) {
        super(reqInfo);
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.CLOUD_DISK_TICKET;
    }
}
