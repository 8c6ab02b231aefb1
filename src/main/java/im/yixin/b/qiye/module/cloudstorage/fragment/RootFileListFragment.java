/*
 * Root-level file list that syncs the whole disk of its type through CloudStorageHelper. After the
 * base class has handled a remote event, a successful action 2155 payload causes the list to
 * refresh.
 */
package im.yixin.b.qiye.module.cloudstorage.fragment;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.module.cloudstorage.CloudStorageHelper;
import im.yixin.b.qiye.network.http.trans.FetchDiskPermissionTrans;

public class RootFileListFragment extends FileListFragment {

    @Override
    protected void syncRemoteFile() {
        CloudStorageHelper.syncRemoteFile(getDiskType());
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Base handling runs first, so this subclass only adds the extra refresh.
        super.onReceiveRemote(remote);
        if (remote.getAction() == 2155) {
            FetchDiskPermissionTrans fetchDiskPermissionTrans = (FetchDiskPermissionTrans) remote.getPayload();
            if (fetchDiskPermissionTrans.isSuccess()) {
                refreshFileList(0L);
            }
        }

    }
}
