/*
 * Renders a forwarded cloud-disk file. bindBody pulls the CloudFileForwardModel from the
 * attachment, and bindFileInfo shows the icon, the name and a status line of size plus download
 * state, with the progress bar always hidden. The local path is rebuilt from url, name and suffix
 * by StorageDirs.buildFilePath, both for the downloaded check and as the preview's save path, so
 * the two agree. A tap builds a PreviewFileModel and opens FilePreview2Activity.
 */
package im.yixin.b.qiye.module.session.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.yixin.b.qiye.module.file.FileIconMapper;
import im.yixin.b.qiye.module.session.activity.FilePreview2Activity;
import im.yixin.b.qiye.module.session.attachment.CloudFileForwardAttachment;
import im.yixin.b.qiye.module.session.model.CloudFileForwardModel;
import im.yixin.b.qiye.module.session.model.PreviewFileModel;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.file.FileUtils;
import im.yixin.qiye.common.storage.StorageDirs;
import im.yixin.qiye.R;

/**
 * 消息Item ViewHolder，转发的云盘文件
 */
public class ForwardFileViewHolder extends MessageItemBase {
    // 云盘转发数据
    private CloudFileForwardModel fileData;

    // 文件状态信息相关控件
    private ImageView iconView;
    private TextView nameLabel;
    private TextView statusLabel;
    private ProgressBar transferProgressBar;
    private View footerView;

    @Override
    protected int getBodyLayoutRes() {
        // 转发的云盘文件样式布局
        return R.layout.nim_message_item_file_forward;
    }

    @Override
    protected void initBodyViews() {
        // 初始化控件
        iconView = (ImageView) view.findViewById(R.id.message_item_file_icon_image);
        nameLabel = (TextView) view.findViewById(R.id.message_item_file_name_label);
        statusLabel = (TextView) view.findViewById(R.id.message_item_file_status_label);
        transferProgressBar = (ProgressBar) view.findViewById(R.id.message_item_file_transfer_progress_bar);
        footerView = view.findViewById(R.id.ll_footer);
    }

    @Override
    protected void bindBody() {
        // 获取转发云盘消息
        this.fileData = ((CloudFileForwardAttachment) message.getAttachment()).getData();

        // 绑定转发文件信息
        bindFileInfo();
    }

    @Override
    protected void onContentClick() {
        PreviewFileModel model = new PreviewFileModel();
        model.setName(fileData.getName());
        // Uses the same path formula as buildStatusText, so the preview saves to the file whose
        // existence drives the downloaded label.
        model.setSavePath(StorageDirs.buildFilePath(fileData.getUrl(), fileData.getName(), fileData.getSuffix()));
        model.setSize(fileData.getSize());
        model.setSuffix(fileData.getSuffix());
        model.setUrl(fileData.getUrl());
        model.setFileExpire(0);
        model.setExtra(message.getUuid());
        FilePreview2Activity.start(context, 0, model, true);
    }

    /**
     * 绑定文件信息
     */
    private void bindFileInfo() {
        // 文件图标
        int icon = FileIconMapper.getSessionIcon(fileData.getName());
        iconView.setImageResource(icon);

        // 文件名称
        nameLabel.setText(fileData.getName());

        // 文件状态信息
        statusLabel.setVisibility(View.VISIBLE);
        statusLabel.setText(buildStatusText());

        // 己转发的云盘文件不存在进度条的显示
        transferProgressBar.setVisibility(View.GONE);
    }

    private String buildStatusText() {
        StringBuilder sb = new StringBuilder();

        sb.append(FileUtil.formatFileSizePrecise(fileData.getSize()));
        sb.append("  ");

        String state;
        // Existence is checked on every bind, so a file downloaded in the meantime shows as
        // downloaded the next time the row is bound.
        if (FileUtils.exists(StorageDirs.buildFilePath(fileData.getUrl(), fileData.getName(), fileData.getSuffix()))) {
            state = context.getString(R.string.file_transfer_state_downloaded);
        } else {
            state = context.getString(R.string.file_transfer_state_undownload);
        }
        sb.append(state);

        // Building the status text also reveals the footer, so every bind that reaches
        // bindFileInfo shows it.
        footerView.setVisibility(View.VISIBLE);
        return sb.toString();
    }

    /**
     * 气泡背景资源Id。
     */
    @Override
    protected int getRightBackgroundRes() {
        return R.drawable.file_transport_right;
    }
}
