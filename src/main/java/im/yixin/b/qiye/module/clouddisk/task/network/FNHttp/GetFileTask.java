/*
 * Fetches file metadata as a FileMetaResInfo through BaseHttpTask, with callbacks that only log
 * the outcome. The async flag chooses between the receiver-driven path and the blocking path.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp;

import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.GetFileTrans;
import im.yixin.b.qiye.module.clouddisk.util.L;

/**
 * 获取文件meta信息任务
 */
public class GetFileTask extends BaseHttpTask<String, Long, FileMetaResInfo> {

    public GetFileTask(GetFileTrans trans, boolean async) {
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
