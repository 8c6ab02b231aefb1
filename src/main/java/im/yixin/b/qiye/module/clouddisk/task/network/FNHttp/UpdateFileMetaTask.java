package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp;

import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.UpdateFileMetaTrans;
import im.yixin.b.qiye.module.clouddisk.util.L;

/**
 * Renames, moves or removes a team file. The outcome is only logged here; callers override to act on it.
 */
public class UpdateFileMetaTask extends BaseHttpTask<String, Long, FileMetaResInfo> {

    public UpdateFileMetaTask(UpdateFileMetaTrans trans, boolean async) {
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
