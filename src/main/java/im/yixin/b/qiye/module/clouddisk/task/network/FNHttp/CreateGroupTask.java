package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp;

import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.CreateGroupTrans;
import im.yixin.b.qiye.module.clouddisk.util.L;

/**
 * Opens a team's cloud disk and gets its root folder. The outcome is only logged here; callers override to act on it.
 */
public class CreateGroupTask extends BaseHttpTask<String, Long, FileMetaResInfo> {

    public CreateGroupTask(CreateGroupTrans trans, boolean async) {
        super(trans, FileMetaResInfo.class, async);
    }

    @Override
    protected void onFailed(int errorCode) {
        L.e(this, "onFailed() call, errorCode: " + errorCode);
    }

    @Override
    protected void onSucceed(FileMetaResInfo result) {
        L.d(this, "onSucceed() call.");
    }
}
