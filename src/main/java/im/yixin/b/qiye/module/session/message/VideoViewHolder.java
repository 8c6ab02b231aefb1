/*
 * Renders a video message as a thumbnail with a duration badge, a play button and a progress view.
 * bindBody shows an invalid-video tip when the download has timed out. Otherwise it loads the
 * cover, sizes it from the attachment's width and height, sets the badge, and lets
 * refreshProgressState switch between the progress view and the play button. A tap opens the file
 * preview for a timed-out video with no local path and the video player in every other case.
 */
package im.yixin.b.qiye.module.session.message;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

import im.yixin.b.qiye.common.ui.views.DownloadProgressView;
import im.yixin.b.qiye.common.ui.views.imageview.MsgThumbImageView;
import im.yixin.b.qiye.module.session.activity.FilePreviewActivity;
import im.yixin.b.qiye.module.session.activity.WatchVideoActivity;
import im.yixin.b.qiye.module.session.attachment.VideoAttachment2;
import im.yixin.qiye.common.bitmap.BitmapRotator;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.ImageLoadUtils;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.R;

/**
 * 视频消息Item ViewHolder
 */
public class VideoViewHolder extends MessageItemBase {
    // 视频缩略图控件
    protected MsgThumbImageView thumbView;
    // 视频时长角标控件
    protected TextView durationLabel;
    // 播放按钮
    protected View playButton;
    // 发送进度按钮
    protected DownloadProgressView progressView;
    // 无效视频提示
    protected View invalidTipView;
    // 视频缩略图加载选项
    public static final RequestOptions DEFAULT_OPTIONS = new RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.im_picture_image_loading)
            .error(R.drawable.im_picture_image_loading);

    @Override
    protected int getBodyLayoutRes() {
        // 视频消息样式布局
        return R.layout.nim_message_item_video;
    }

    @Override
    protected void initBodyViews() {
        // 初始化控件
        thumbView = (MsgThumbImageView) findChildView(R.id.message_item_thumb_thumbnail);
        progressView = (DownloadProgressView) findChildView(R.id.download_progress);
        durationLabel = (TextView) findChildView(R.id.video_duration_text);
        playButton = findChildView(R.id.video_play_btn);
        invalidTipView = findChildView(R.id.invalid_tip);
    }

    @Override
    protected void bindBody() {
        // Messages without a VideoAttachment2 return before any view is touched, so the row keeps
        // what the previous bind showed.
        if (message == null || message.getAttachment() == null || !(message.getAttachment() instanceof VideoAttachment2)) {
            return;
        }

        // In the timed-out branch the cover, the duration badge and the progress view are not
        // updated.
        if (FileUtil.isFileDownloadTimeout(message)) {
            // 无效视频界面
            invalidTipView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.INVISIBLE);

        } else {
            // 正常视频界面
            invalidTipView.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);

            VideoAttachment2 videoAttachment = (VideoAttachment2) message.getAttachment();
            // 视频本地路径
            String path = videoAttachment.getPath();
            // 视频封面地址
            String url = videoAttachment.getCoverUrl();

            // 加载缩略图
            if (!TextUtils.isEmpty(url)) {
                // Cover sources are tried in order: a non-empty cover URL first, then the local
                // path, then null, which loads the placeholder drawable.
                loadCover(url, false, videoAttachment.getExtension());
            } else if (!TextUtils.isEmpty(path)) {
                loadCover(path, true, videoAttachment.getExtension());
            } else {
                loadCover(null, false, videoAttachment.getExtension());
                if (message.getAttachStatus() != AttachStatusEnum.transferred ||
                        message.getAttachStatus() != AttachStatusEnum.def) {
                }
            }

            // 视频时长角标
            durationLabel.setText(DateUtils.formatMinuteSecond(videoAttachment.getDuration()));
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) (durationLabel.getLayoutParams());
            // Only the right margin changes: incoming messages use the left-side dimension and
            // outgoing ones the right-side dimension. The other margins are kept.
            if (isIncoming()) {
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                    context.getResources().getDimensionPixelSize(R.dimen.msg_video_duration_text_margin_left), layoutParams.bottomMargin);
            } else {
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                    context.getResources().getDimensionPixelSize(R.dimen.msg_video_duration_text_margin_right), layoutParams.bottomMargin);
            }

            // 发送进度
            refreshProgressState();
        }
    }

    @Override
    protected void onContentClick() {
        if (!(message.getAttachment() instanceof VideoAttachment2)) {
            return;
        }
        VideoAttachment2 videoAttachment = (VideoAttachment2) message.getAttachment();
        // Only a missing local path combined with an expired download goes to FilePreviewActivity.
        // A missing path that has not expired still opens WatchVideoActivity.
        if (TextUtils.isEmpty(videoAttachment.getPath())) {
            if (FileUtil.isFileDownloadTimeout(message)) {
                // 文件过期则打开文件预览界面
                FilePreviewActivity.start(context, message, progressBar.getVisibility() == View.VISIBLE, true);
                return;
            }
        }
        WatchVideoActivity.start(context, message);
    }

    /**
     * Besides returning the selector, this call clears the content background to transparent, so
     * each call from loadCover also changes contentContainer.
     */
    protected int getContentBackgroundRes() {
        // 背景透明
        contentContainer.setBackgroundColor(Color.TRANSPARENT);
        // 背景资源
        if (isIncoming()) {
            return R.drawable.nim_message_item_left_selector;
        } else {
            return R.drawable.nim_message_item_right_selector;
        }
    }

    /**
     * 刷新发送进度
     */
    public void refreshProgressState() {
        // Either a sending message or a transferring attachment shows the progress view. Progress
        // is set from the adapter in both cases.
        if (message.getStatus() == MsgStatusEnum.sending || message.getAttachStatus() == AttachStatusEnum.transferring) {
            progressView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.INVISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        }
        progressView.setProgress(getMessageAdapter().getProgress(message));
    }

    /**
     * 加载缩略图
     * @param localFile 缩略图路径或地址
     * @param extension 文件后缀
     */
    private void loadCover(String localFile, final boolean forceResize, String extension) {
        // The size comes from the attachment's width and height, not from the file passed in here.
        bindThumbSize(localFile);
        if (localFile != null) {
            ImageLoadUtils.loadVideoFrame(context, localFile, thumbView, 1L);
            thumbView.setSelector(getContentBackgroundRes());
        } else {
            thumbView.loadFromResource(R.drawable.im_picture_image_loading, 30, 20, getContentBackgroundRes());
        }
        removeContentPadding();
    }

    /**
     * 绑定缩略图尺寸。
     * @param path 图片路径
     */
    private void bindThumbSize(String path) {
        VideoAttachment2 videoAttachment = (VideoAttachment2) message.getAttachment();
        float width = videoAttachment.getW();
        float height = videoAttachment.getH();
        float[] size = {width, height};
        // Width and height are bounded by getThumbMaxWidth and getThumbMaxHeight before being
        // applied to thumbView.
        BitmapRotator.ImageSizeCalculator calculator = BitmapRotator.calculateImageSize(size[0], size[1], getThumbMaxWidth(), getThumbMaxHeight());
        setSize(calculator.width, calculator.height, thumbView);
    }

    /**
     * 气泡背景资源Id。
     */
    @Override
    protected int getRightBackgroundRes() {
        return R.drawable.file_transport_right;
    }

    /**
     * 视频缩略图最大宽度。
     */
    public static int getThumbMaxWidth() {
        // With a screenWidth of 1080, the maximum width is 556 px and the maximum height below is
        // 256 px, both truncated by the int cast.
        return (int) (DensityUtils.screenWidth * 0.515625);
    }

    /**
     * 视频缩略图最大高度。
     */
    public static int getThumbMaxHeight() {
        return (int) (DensityUtils.screenWidth * 0.2375);
    }
}
