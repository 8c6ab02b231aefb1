/*
 * Serves a file list screen with three operations on FileMetaData: download with a progress
 * dialog, delete through FNHttpClient, and share as a custom IM message. downloadFile returns a
 * fresh LiveData on every call. deleteFile returns the same deleteFileLiveData each time, and that
 * LiveData is filled only later, when onReceiveRemote gets action 2148 and onReceiveDeleteFile
 * removes the local record. Sharing takes two calls: shareFile builds the message, keeps it in a
 * field and launches a selector with request code 1000. onActivityResult with that code then
 * forwards the kept message to the chosen targets.
 */
package im.yixin.b.qiye.module.cloudstorage.viewmodel;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.application.FNViewModel;
import im.yixin.b.qiye.application.OperationResult;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.download.DownloadListener2;
import im.yixin.qiye.common.download.DownloadModel;
import im.yixin.qiye.common.download.Downloader;
import im.yixin.qiye.common.download.FileMetaDataAdapter;
import im.yixin.qiye.common.download.ProgressListener;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.model.dao.table.DiskStorageTableHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.clouddisk.dialog.CloudDiskDownLoadProgressDialog;
import im.yixin.b.qiye.module.cloudstorage.model.FileMetaData;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.b.qiye.module.session.attachment.CloudFileForwardAttachment;
import im.yixin.qiye.module.session.helper.ForwardMessageHelper;
import im.yixin.b.qiye.module.session.model.CloudFileForwardModel;
import im.yixin.b.qiye.module.webview.TransferProxy;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.req.DeleteFileReqInfo;
import im.yixin.b.qiye.network.http.trans.DeleteFileTrans;
import im.yixin.qiye.R;

/**
 * 文件列表ViewModel,管理文件下载、文件删除、文件分享等功能
 */
public class FileListViewModel extends FNViewModel {

    public FileListViewModel(Application application) {
        super(application);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Only action 2148 is handled; every other action falls through to default and is ignored.
        switch (remote.getAction()) {
            case 2148:
                onReceiveDeleteFile(remote);
                break;
            default:
                break;
        }
    }

    /**
     * 下载文件
     *
     * @param context      上下文
     * @param fileMetaData 文件meta数据
     * @return 下载文件成功与否LiveData
     */
    public LiveData<Boolean> downloadFile(Context context, FileMetaData fileMetaData) {
        // A new LiveData per call, so each caller observes only its own download. It gets a value
        // in onSuccess or onFailed and stays unset when the download is cancelled.
        MutableLiveData<Boolean> downloadSuccess = new MutableLiveData<>();
        // The dialog is kept in a field that the download callbacks below read. Its cancel button
        // cancels the download by its URL and closes the dialog.
        progressDialog = new CloudDiskDownLoadProgressDialog(context, fileMetaData.getLocalDir(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Downloader.getInstance().cancel(fileMetaData.getDownloadUrl());
                progressDialog.dismiss();
            }
        });
        // The dialog cannot be dismissed with back; it closes only through the cancel button,
        // success or failure.
        progressDialog.setCancelable(false);
        Downloader downloader = Downloader.getInstance();
        downloader.download(new FileMetaDataAdapter(fileMetaData), new DownloadListener2<FileMetaDataAdapter>() {
            @Override
            public void onStart(FileMetaDataAdapter request) {
                // The dialog appears when the downloader reports the start, not when downloadFile
                // is called.
                progressDialog.show();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess(FileMetaDataAdapter request) {
                progressDialog.dismiss();
                downloadSuccess.setValue(true);
                ToastUtils.showToast(AppState.getStringRes(R.string.auto_gen_stringid190));
            }

            @Override
            public void onFailed(String msg) {
                progressDialog.dismiss();
                downloadSuccess.setValue(false);
                ToastUtils.showToast(context.getString(R.string.download_fail));
            }
        }, new ProgressListener<DownloadModel>() {
            @Override
            public void onProgressUpdate(DownloadModel request, long current, long total) {
                // Percent is computed in long before the cast: 512 of 2048 gives 51200 / 2048 =
                // 25. A total of 0 or less shows 0, which avoids dividing by zero.
                progressDialog.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
            }
        });
        return downloadSuccess;
    }

    /**
     * 删除文件
     *
     * @param data 需要删除的文件
     * @return 删除文件结果LiveData
     */
    public LiveData<OperationResult<String>> deleteFile(FileMetaData data) {
        // Nothing comes back from this call directly. The server reply arrives through
        // onReceiveRemote and lands in the shared LiveData, so observers see the result of every
        // deleteFile call, not just their own.
        FNHttpClient.deleteFile(String.valueOf(data.getId()));
        return deleteFileLiveData;
    }

    /*正在显示的ProgressDialog*/
    private CloudDiskDownLoadProgressDialog progressDialog;

    /**
     * Holds the latest delete result: server code, server message and the file id as payload.
     */
    final MutableLiveData<OperationResult<String>> deleteFileLiveData = new MutableLiveData<>();

    private void onReceiveDeleteFile(Remote remote) {
        DeleteFileTrans trans = (DeleteFileTrans) remote.getPayload();
        DeleteFileReqInfo reqInfo = (DeleteFileReqInfo) trans.getReqData();

        // The local record is deleted whatever the server result code is. A file id that fails to
        // parse is caught and printed, so the LiveData below is still set.
        try {
            DiskStorageTableHelper.deleteFile(Long.parseLong(reqInfo.getFileId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The file id travels as the payload so observers can tell which file the result belongs
        // to.
        deleteFileLiveData.setValue(new OperationResult<>(trans.getResCode(), trans.getResMsg(), reqInfo.getFileId()));
    }

    public void shareFile(Fragment fragment, FileMetaData data) {
        CloudFileForwardAttachment forwardAttachment = new CloudFileForwardAttachment();
        forwardAttachment.setData(new CloudFileForwardModel(data));
        // Built with an empty session id and SessionTypeEnum.None; the real recipients are chosen
        // later in the selector.
        IMMessage message = MessageBuilder.createCustomMessage("", SessionTypeEnum.None, "[云盘文件]", forwardAttachment);
        SelectorFactory.launchFromFragment(fragment, SelectorFactory.createShareToSelector(message), 1000);
        // Kept so onActivityResult can forward this message once the selector returns under
        // request code 1000.
        forwardMessageOnResult = message;
    }

    private IMMessage forwardMessageOnResult;

    /**
     * Only request code 1000 does anything: it forwards the message from the latest shareFile
     * using the selector's result data. Code 1 and all others are ignored.
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                break;
            case 1000:
                ForwardMessageHelper.forwardToTargets(context, data, forwardMessageOnResult, new TransferProxy() {
                });
                break;
            default:
                break;
        }
    }
}
