/*
 * Base for chat items that show a media thumbnail, such as an image or video, with progress and
 * expiry states. bindBody chooses between the thumbnail and an expired placeholder, then
 * updateStatus sets the failure alert, progress cover and percentage text. For a thumbnail, GIF
 * attachments use their local file. Other types use the stored thumbnail, or else a path that the
 * subclass's buildThumbPath builds from the original file. With none of these, a loading
 * placeholder is shown and a download may start. Each load first sizes the view from the image
 * bounds, then applies the bubble mask that depends on message direction.
 */
package im.yixin.b.qiye.module.session.message;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.ui.views.imageview.MsgThumbImageView;
import im.yixin.qiye.common.bitmap.BitmapBounds;
import im.yixin.b.qiye.common.util.bitmap.ThumbSizeCalculator;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.file.FileUtils;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.R;

import java.io.File;
import java.io.IOException;

abstract public class ThumbMessageItem extends MessageItemBase {

    protected MsgThumbImageView thumbView;
    private TextView invalidTipText;
    private ImageView invalidImage;
    protected ProgressBar progressBar2;
    protected View progressCover;
    protected TextView progressText;

    public MsgThumbImageView getThumbView() {
        return thumbView;
    }

    /**
     * Only a GIF drawable is recycled; any other drawable is left alone.
     */
    public void releaseGif() {
        if (thumbView.getDrawable() instanceof pl.droidsonroids.gif.GifDrawable) {
            ((pl.droidsonroids.gif.GifDrawable) thumbView.getDrawable()).recycle();
        }
    }

    @Override
    protected void initBodyViews() {
        thumbView = (MsgThumbImageView) findChildView(R.id.message_item_thumb_thumbnail);
        invalidTipText = (TextView) findChildView(R.id.tv_invalid_tip);
        invalidImage = (ImageView) findChildView(R.id.iv_image_invalid);
        progressBar2 = (ProgressBar) findChildView(R.id.message_item_thumb_progress_bar);
        progressCover = findChildView(R.id.message_item_thumb_progress_cover);
        progressText = (TextView) findChildView(R.id.message_item_thumb_progress_text);
    }

    /**
     * Subclasses map an original file path to the thumbnail path used when the attachment has no
     * thumbnail of its own.
     */
    protected abstract String buildThumbPath(final String filePath);

    /**
     * 显示缩略图；附件已失效且本地没有文件时，显示失效提示
     */
    @Override
    protected void bindBody() {
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        String thumbPath = attachment.getThumbPath();

        // After the download has timed out, the thumbnail is shown only if the saved file or the
        // thumbnail exists on disk. Both branches test the same two files in a different order, so
        // direction does not change the outcome.
        if (FileUtil.isFileDownloadTimeout(message)) {
            if (!isIncoming()) {
                if (FileUtils.exists(attachment.getPathForSave()) || FileUtils.exists(thumbPath)) {
                    showThumb();
                } else {
                    showInvalid();
                }
            } else {
                if (FileUtils.exists(thumbPath) || FileUtils.exists(attachment.getPathForSave())) {
                    showThumb();
                } else {
                    showInvalid();
                }
            }
        } else {
            showThumb();
        }
        updateStatus();
    }

    private void showInvalid() {
        thumbView.setVisibility(View.GONE);
        invalidImage.setVisibility(View.VISIBLE);
        thumbView.setMask(0);
        invalidTipText.setVisibility(View.VISIBLE);
    }

    private void showThumb() {
        invalidImage.setVisibility(View.GONE);
        invalidTipText.setVisibility(View.GONE);
        thumbView.setVisibility(View.VISIBLE);
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        String path = attachment.getPath();
        String thumbPath = attachment.getThumbPath();
        // GIFs are loaded from the full local file, never from a thumbnail. Without that file, the
        // download is requested with getThumb false, while other types pass true.
        if (FileUtil.isGifFile(attachment.getExtension())) {
            if (!TextUtils.isEmpty(path)) {
                loadGif(path);
            } else {
                loadByAttachStatus(message, false);
            }
        } else {
            if (!TextUtils.isEmpty(thumbPath)) {
                loadImage(attachment.getThumbPath());
            } else if (!TextUtils.isEmpty(path)) {
                loadImage(buildThumbPath(path));
            } else {
                loadByAttachStatus(message, true);
            }
        }
    }

    private void loadByAttachStatus(IMMessage message, boolean getThumb) {
        // The loading placeholder is shown first. A download starts only when the attachment
        // status is transferred or def, so other states such as fail or transferring start none
        // here.
        loadImage(null);
        if (message.getAttachStatus() == AttachStatusEnum.transferred || message.getAttachStatus() == AttachStatusEnum.def) {
            downloadAttachment(getThumb);
        }
    }

    public void updateStatus() {
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        // The alert is toggled only when neither a file nor a thumbnail path is set; otherwise it
        // is not touched here.
        if (TextUtils.isEmpty(attachment.getPath()) && TextUtils.isEmpty(attachment.getThumbPath())) {
            if (message.getAttachStatus() == AttachStatusEnum.fail || message.getStatus() == MsgStatusEnum.fail) {
                alertView.setVisibility(View.VISIBLE);
            } else {
                alertView.setVisibility(View.GONE);
            }
        }
        // The cover is visible while the message is sending or the attachment is transferring; the
        // percentage text comes from the adapter's progress for this message.
        if (message.getStatus() == MsgStatusEnum.sending || message.getAttachStatus() == AttachStatusEnum.transferring) {
            progressCover.setVisibility(View.VISIBLE);
        } else {
            progressCover.setVisibility(View.GONE);
        }

        progressText.setText(StringUtils.formatProgress(getMessageAdapter().getProgress(message)));
    }

    private void loadGif(String path) {
        applySize(path);
        // This first call runs only for its side effect of clearing the container background; the
        // returned mask is fetched again below.
        getThumbMaskRes();
        pl.droidsonroids.gif.GifDrawableBuilder builder = new pl.droidsonroids.gif.GifDrawableBuilder();
        // Handing the current GifDrawable to the builder lets the GIF library reuse that
        // drawable's resources for the new one.
        if (thumbView.getDrawable() instanceof pl.droidsonroids.gif.GifDrawable) {
            builder.with((pl.droidsonroids.gif.GifDrawable) thumbView.getDrawable());
        }
        thumbView.setMask(getThumbMaskRes());
        try {
            thumbView.setImageDrawable(builder.from(path).build());
        } catch (IOException e) {
            e.printStackTrace();
            loadImage(null);
        }
        removeContentPadding();
    }

    private void loadImage(String thumbPath) {
        applySize(thumbPath);

        getThumbMaskRes();

        // A GIF left from an earlier binding is recycled before a static image replaces it.
        if (thumbView.getDrawable() instanceof pl.droidsonroids.gif.GifDrawable) {
            ((pl.droidsonroids.gif.GifDrawable) thumbView.getDrawable()).recycle();
        }

        if (thumbPath != null) {
            // The loader receives the maximum edge as both its width and height bound.
            thumbView.loadFromPath(thumbPath, getImageMaxEdge(), getImageMaxEdge(), getThumbMaskRes(), null);
        } else {
            // 显示加载中的占位图
            thumbView.loadFromResource(R.drawable.im_picture_image_loading, 30, 20, getThumbMaskRes());
        }

        removeContentPadding();
    }

    private void applySize(String thumbPath) {
        // Bounds decoded from the file come first. When there is no path or decoding yields null,
        // the stored width and height of the image or video attachment are used. For other message
        // types the view size is left unchanged.
        int[] size = null;
        if (thumbPath != null) {
            size = BitmapBounds.decodeBounds(new File(thumbPath));
        }

        if (size == null) {
            if (message.getMsgType() == MsgTypeEnum.image) {
                ImageAttachment attachment = (ImageAttachment) message.getAttachment();
                size = new int[]{attachment.getWidth(), attachment.getHeight()};
            } else if (message.getMsgType() == MsgTypeEnum.video) {
                VideoAttachment attachment = (VideoAttachment) message.getAttachment();
                size = new int[]{attachment.getWidth(), attachment.getHeight()};
            }
        }

        if (size != null) {
            // The calculator receives the source size plus both edges; on a 1080 px wide screen
            // the edges are 256 and 556 px.
            ThumbSizeCalculator.ImageSize calc = ThumbSizeCalculator.getThumbSize((float) size[0], (float) size[1],
                    (float) getImageMaxEdge(), (float) getImageMinEdge());
            setSize(calc.width, calc.height, thumbView);
        }
    }

    protected int getThumbMaskRes() {
        // Besides choosing the left or right selector, this clears the container background, so
        // every load goes through it.
        contentContainer.setBackgroundColor(Color.TRANSPARENT);
        return isIncoming() ? R.drawable.nim_message_item_left_selector : R.drawable.nim_message_item_right_selector;
    }

    @Override
    protected int getRightBackgroundRes() {
        return R.drawable.file_transport_right;
    }

    public static int getImageMinEdge() {
        // Both edges are fractions of the screen width, truncated by the int cast: 1080 × 0.2375 =
        // 256.5 gives 256, and 1080 × 0.515625 = 556.875 gives 556.
        return (int) (DensityUtils.screenWidth * 0.2375);
    }


    public static int getImageMaxEdge() {
        return (int) (DensityUtils.screenWidth * 0.515625);
    }

}
