/*
 * Renders a team cloud-disk file message and opens it on tap. bindBody takes the TeamFileMeta from
 * the CloudDiskAttachment and shows the icon, name and formatted size. A tap first asks
 * AppStatusChecker whether the cloud-disk app is available; only then does openCloudFile fetch
 * fresh metadata with GetFileTask. On success the refreshed metadata replaces the held field, is
 * saved through AppDatabaseHelper, and decides between the image, office and generic viewers;
 * directories open nothing.
 */
package im.yixin.b.qiye.module.session.message;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.clouddisk.activity.TeamFileViewerActivity;
import im.yixin.b.qiye.module.clouddisk.activity.TeamImageFileViewerActivity;
import im.yixin.b.qiye.module.clouddisk.activity.TeamOfficeFileViewerActivity;
import im.yixin.b.qiye.module.clouddisk.exceptions.ServerException;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.GetFileTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.GetFileReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.GetFileTrans;
import im.yixin.b.qiye.module.clouddisk.util.CloudDiskUtils;
import im.yixin.b.qiye.module.clouddisk.util.L;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileUtil;
import im.yixin.b.qiye.module.file.FileIconMapper;
import im.yixin.b.qiye.module.session.attachment.CloudDiskAttachment;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.module.session.helper.AppAideHelper;
import im.yixin.qiye.module.session.helper.AppStatusChecker;
import im.yixin.qiye.R;

/**
 * 消息Item ViewHolder，云盘文件
 */
public class TeamFileViewHolder extends MessageItemBase {
    // 云盘文件数据
    private TeamFileMeta teamFileMeta;
    // 文件消息
    private CloudDiskAttachment attachment;

    // 文件状态信息相关控件
    private ImageView iconView;
    private TextView nameLabel;
    private TextView sizeLabel;

    @Override
    protected int getBodyLayoutRes() {
        // 云盘文件样式布局
        return R.layout.nim_message_item_cloud_file;
    }

    @Override
    protected void initBodyViews() {
        // 初始化控件
        iconView = (ImageView) view.findViewById(R.id.message_item_file_icon_image);
        nameLabel = (TextView) view.findViewById(R.id.message_item_file_name_label);
        sizeLabel = (TextView) view.findViewById(R.id.file_size_text);
    }

    @Override
    protected void bindBody() {
        // 获取云盘消息
        this.attachment = (CloudDiskAttachment) message.getAttachment();

        // 绑定云盘文件信息
        this.teamFileMeta = this.attachment.getTeamFileMeta();
        // A null meta makes bindFileMeta return early, leaving the icon and labels as the previous
        // bind set them, and onContentClick then ignores taps.
        bindFileMeta(this.teamFileMeta);
    }

    @Override
    protected void onContentClick() {
        if (null == this.teamFileMeta) {
            return;
        }

        // 检查云盘应用状态
        this.sessionHelper = new AppStatusChecker();
        // The listener reports the status of the cloud-disk local action. Only onAppExist goes on
        // to open the file.
        this.sessionHelper.checkAndLoadApp(new AppStatusChecker.AppStatusListener() {
            @Override
            public AppAideHelper.AppStatus appStatus() {
                // 云盘APP状态
                return AppAideHelper.getAppStatusByUrl("yixinwork://local_actions/clouddisk");
            }

            @Override
            public void onAppExist() {
                // 打开云盘文件
                openCloudFile();
            }

            @Override
            public void onAppNotExist(AppAideHelper.AppStatus status) {
                // Status none shows the app_unsale2 dialog and invisible shows the open_in_pc
                // message. Any other status shows nothing.
                if (status == AppAideHelper.AppStatus.none) {
                    ConfirmDialog.show(context, null, AppState.getStringRes(R.string.app_unsale2)
                        , AppState.getStringRes(R.string.confirm2), true, null);
                } else if (status == AppAideHelper.AppStatus.invisible) {
                    ConfirmDialog.show(context, null, context.getString(R.string.open_in_pc)
                        , AppState.getStringRes(R.string.confirm2), true, null);
                }
            }
        }, context, position);
    }

    /**
     * 打开云盘文件。
     */
    private void openCloudFile() {
        // 请确保网络可用
        if (!NetworkUtils2.isNetworkAvailable(AppState.getContext())) {
            ToastUtils.showToast(AppState.getContext(), R.string.net_broken);
            return;
        }
        // Runs before the task is built because the task's callbacks use activity for the loading
        // dialog, the strings and startActivity.
        ensureActivity();

        // 构造获取云盘文件的请求
        GetFileReqInfo reqInfo = new GetFileReqInfo();
        reqInfo.setFileId(teamFileMeta.getFileId());
        reqInfo.setGroupId(teamFileMeta.getGroupId());
        reqInfo.setVersion(-1);
        GetFileTrans getFileTrans = new GetFileTrans(reqInfo);

        // 获取云盘文件任务
        GetFileTask getFileTask = new GetFileTask(getFileTrans, true) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The loading dialog opened here is dismissed in both onFailed and onSucceed.
                LoadingDialog.show(activity, activity.getString(R.string.is_loading));
            }

            @Override
            protected void onFailed(int code) {
                LoadingDialog.dismiss();
                L.e(activity, activity.getString(R.string.get_file_failed));
                // Network errors are only logged. Among other failures, a ServerException whose
                // error equals 20101 is the only case that shows the file-deleted toast.
                if (!CloudDiskUtils.isNetworkError(code)) {
                    // 服务器非网络错误，且后台提示文件已删除。
                    Exception e = getException();
                    if (null != e && e instanceof ServerException && ((ServerException) e).getError() == 20101) {
                        ToastUtils.showToast(AppState.getContext(), R.string.file_deleted_cannot_open);
                    }
                }
            }

            @Override
            protected void onSucceed(FileMetaResInfo resInfo) {
                LoadingDialog.dismiss();
                // A null response keeps the metadata from the attachment, so the viewer still
                // opens with the cached values.
                if (resInfo != null) {
                    // 更新缓存的元数据
                    teamFileMeta = TeamFileMeta.fromResInfo(resInfo);
                    AppDatabaseHelper.getInstance().getCDiskDataSource().insertOrUpdateTeamFileMeta(teamFileMeta);
                }

                L.d(activity, activity.getString(R.string.get_file_succeed));
                if (teamFileMeta.isDir()) {
                    return;
                }

                // 根据文件类型选择合适的查看界面
                Intent intent;
                String name = teamFileMeta.getName();
                // The image check comes first, then office, and a name matched by neither opens
                // TeamFileViewerActivity. The chosen viewer receives the metadata under the
                // file_meta extra.
                if (TeamFileUtil.isImage(name)) {
                    intent = new Intent(activity, TeamImageFileViewerActivity.class);
                } else if (TeamFileUtil.isOfficeFile(name)) {
                    intent = new Intent(activity, TeamOfficeFileViewerActivity.class);
                } else {
                    intent = new Intent(activity, TeamFileViewerActivity.class);
                }
                intent.putExtra("file_meta", teamFileMeta);
                activity.startActivity(intent);
            }
        };
        getFileTask.execute();
    }

    /**
     * 绑定文件元数据
     */
    private void bindFileMeta(TeamFileMeta meta) {
        // The null check keeps a missing meta from reaching getName and getSize.
        if (null == meta) {
            return;
        }
        // 文件图标
        int icon = FileIconMapper.getSessionIcon(meta.getName());
        iconView.setImageResource(icon);

        // 文件名称
        nameLabel.setText(meta.getName());

        // 文件大小
        sizeLabel.setText(FileUtil.formatFileSizePrecise(meta.getSize()));
    }

    /**
     * 气泡背景资源Id。
     */
    @Override
    protected int getRightBackgroundRes() {
        return R.drawable.file_transport_right;
    }

}
