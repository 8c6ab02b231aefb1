package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp;

import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.GetOrgResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.GetOrgTrans;
import im.yixin.b.qiye.module.clouddisk.util.L;

/**
 * Reads the organisation's cloud disk space. The outcome is only logged here; callers override to act on it.
 */
public class GetOrgTask extends BaseHttpTask<String, Long, GetOrgResInfo> {

    public GetOrgTask(GetOrgTrans trans, boolean async) {
        super(trans, GetOrgResInfo.class, async);
    }

    @Override
    protected void onFailed(int errorCode) {
        L.e(this, "onFailed() call, errorCode: " + errorCode);
    }

    @Override
    protected void onSucceed(GetOrgResInfo result) {
        L.d(this, "onSucceed() call.");
    }
}
