package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp;

import im.yixin.b.qiye.module.clouddisk.util.L;
import im.yixin.b.qiye.network.http.res.GetTicketResInfo;
import im.yixin.b.qiye.network.http.trans.GetTicketTrans;

/**
 * Gets the ticket that the cloud disk's file server asks for. The outcome is only logged here;
 * callers override to act on it.
 */
public class GetTicketTask extends BaseHttpTask<String, Long, GetTicketResInfo> {

    public GetTicketTask(GetTicketTrans trans, boolean async) {
        super(trans, GetTicketResInfo.class, async);
    }

    @Override
    protected void onFailed(int errorCode) {
        L.e(this, "onFailed() call, errorCode: " + errorCode);
    }

    @Override
    protected void onSucceed(GetTicketResInfo result) {
        L.d(this, "onSucceed() call.");
    }
}
