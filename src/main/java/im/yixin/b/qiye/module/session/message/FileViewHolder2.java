/*
 * Renders a plain file message. bindBody shows the file icon and name, then fills the status line:
 * with the size alone when a local path exists, otherwise according to the attachment status. A
 * progress bar is shown only while a transfer reports positive progress. buildStatusText reads the
 * bar's current visibility, so whether visibility is changed before or after calling it decides
 * the text. A tap opens the file preview and passes whether the bar is showing.
 */
package im.yixin.b.qiye.module.session.message;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;

import im.yixin.b.qiye.module.file.FileIconMapper;
import im.yixin.b.qiye.module.session.activity.FilePreviewActivity;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.file.FileUtils;
import im.yixin.qiye.R;

/**
 * 消息Item ViewHolder，文件消息
 */
public class FileViewHolder2 extends MessageItemBase {
    // 文件消息内容
    private FileAttachment fileAttachment;

    // 文件状态信息相关控件
    private ImageView iconView;
    private TextView nameLabel;
    private TextView statusLabel;
    private ProgressBar transferProgressBar;

    @Override
    protected int getBodyLayoutRes() {
        // 文件消息样式布局
        return R.layout.nim_message_item_file;
    }

    @Override
    protected void initBodyViews() {
        // 初始化控件
        iconView = (ImageView) view.findViewById(R.id.message_item_file_icon_image);
        nameLabel = (TextView) view.findViewById(R.id.message_item_file_name_label);
        statusLabel = (TextView) view.findViewById(R.id.message_item_file_status_label);
        transferProgressBar = (ProgressBar) view.findViewById(R.id.message_item_file_transfer_progress_bar);
    }

    @Override
    protected void bindBody() {
        // 获取文件消息
        fileAttachment = (FileAttachment) message.getAttachment();

        // 本地文件路径
        String path = fileAttachment.getPath();

        // 文件基本信息
        bindFileName();

        if (!TextUtils.isEmpty(path)) {
            // 本地文件已存在
            showSizeOnly();
        } else {
            // 文件状态文案信息
            AttachStatusEnum status = message.getAttachStatus();
            switch (status) {
                case def:
                    showStatusText();
                    break;
                case transferring:
                    statusLabel.setVisibility(View.VISIBLE);
                    transferProgressBar.setVisibility(View.VISIBLE);
                    // Adapter progress is a fraction, scaled to percent and truncated, so 0.375
                    // becomes 37. Zero or less falls back to the plain status text with the bar
                    // hidden.
                    int progress = (int) (getMessageAdapter().getProgress(message) * 100.0F);
                    if (progress <= 0) {
                        showStatusText();
                    } else {
                        // 文件状态进度条
                        transferProgressBar.setProgress(progress);
                        // With the bar visible and the status transferring, buildStatusText
                        // returns only the size plus two spaces, with no download state.
                        statusLabel.setText(buildStatusText());
                    }
                    break;
                case transferred:
                case fail:
                    showStatusText();
                    break;
                // Statuses not listed leave the label and bar as the previous bind left them.
                default:
                    break;
            }
        }
    }

    @Override
    protected void onContentClick() {
        FilePreviewActivity.start(context, message, transferProgressBar.getVisibility() == View.VISIBLE, false);
    }

    private void showSizeOnly() {
        // 文件状态信息
        statusLabel.setVisibility(View.VISIBLE);
        statusLabel.setText(buildStatusText());

        // 己发送或己接收文件不存在进度条的显示
        transferProgressBar.setVisibility(View.GONE);
    }

    private void showStatusText() {
        // 文件状态信息
        statusLabel.setVisibility(View.VISIBLE);
        // Hiding the bar before building the text makes buildStatusText skip its early return, so
        // incoming files get their download state appended.
        transferProgressBar.setVisibility(View.GONE);
        statusLabel.setText(buildStatusText());
    }

    /**
     * 绑定文件名称
     */
    private void bindFileName() {
        // 文件图标
        int icon = FileIconMapper.getSessionIcon(fileAttachment.getDisplayName());
        iconView.setImageResource(icon);
        // 文件名称
        nameLabel.setText(fileAttachment.getDisplayName());
    }

    private String buildStatusText() {
        StringBuilder sb = new StringBuilder();

        sb.append(FileUtil.formatFileSizePrecise(fileAttachment.getSize()));
        sb.append("  ");

        // The early return happens only while a transfer is in progress and its bar is shown.
        // Outgoing messages never get a state suffix.
        if (transferProgressBar.getVisibility() == View.VISIBLE && message.getAttachStatus() == AttachStatusEnum.transferring) {
            return sb.toString();
        }

        if (message.getDirect() == MsgDirectionEnum.In) {
            String state;
            // Whether a file counts as downloaded depends on whether getPathForSave exists, not on
            // the attachment's own path.
            if (FileUtils.exists(fileAttachment.getPathForSave())) {
                state = context.getString(R.string.file_transfer_state_downloaded);
            } else {
                state = context.getString(R.string.file_transfer_state_undownload);
            }
            sb.append(state);
        }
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
