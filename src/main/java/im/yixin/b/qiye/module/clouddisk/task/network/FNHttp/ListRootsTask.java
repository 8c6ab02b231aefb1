package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp;

import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.SyncFileResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.ListRootsTrans;
import im.yixin.b.qiye.module.clouddisk.util.L;

/**
 * Lists the root folders of teams' cloud disks. The outcome is only logged here; callers override to act on it.
 */
public class ListRootsTask extends BaseHttpTask<String, Long, SyncFileResInfo> {

    public ListRootsTask(ListRootsTrans trans, boolean async) {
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
