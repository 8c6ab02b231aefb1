package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp;

import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.SyncFileResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.SyncFileTrans;
import im.yixin.b.qiye.module.clouddisk.util.L;

/**
 * Reads a page of a team's changed files. The outcome is only logged here; callers override to act on it.
 */
public class SyncFileTask extends BaseHttpTask<String, Long, SyncFileResInfo> {

    public SyncFileTask(SyncFileTrans trans, boolean async) {
        super(trans, SyncFileResInfo.class, async);
    }

    @Override
    protected void onFailed(int errorCode) {
        L.e(this, "onFailed() call, errorCode: " + errorCode);
    }

    @Override
    protected void onSucceed(SyncFileResInfo result) {
        L.d(this, "onSucceed() call.");
    }
}
