/*
 * Binds a favorited video message. After the shared header, it shows a thumbnail and a formatted
 * duration for the attachment. The thumbnail is loaded through Glide from the cover URL when one
 * is set, and otherwise from a frame of the video at the attachment's path through ImageLoadUtils.
 * Any exception during this part of the bind is printed, and the remaining steps are skipped.
 */
package im.yixin.b.qiye.module.favor.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import im.yixin.qiye.common.util.ImageLoadUtils;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.b.qiye.module.session.attachment.VideoAttachment2;
import im.yixin.qiye.R;

/**
 * (收藏夹)收藏 - 视频消息
 */
public class VideoMsgViewHolder extends BaseViewHolder {

    private RelativeLayout mContentContainer;
    private ImageView mVideoThumbView;
    private TextView mVideoDurationTextView;
    private View mVideoContentView;

    @Override
    protected void inflate() {
        super.inflate();
        mContentContainer = findView(R.id.content_container);
        mVideoThumbView = findView(R.id.video_thumb);
        mVideoDurationTextView = findView(R.id.video_duration);
        mVideoContentView = findView(R.id.video_content);
    }

    @Override
    protected void refresh(Object item) {
        super.refresh(item);

        try {
            VideoAttachment2 videoAttachment = getAttach(item);

            String filePath = videoAttachment.getPath();
            // A null or empty cover URL falls back to loading a frame from the attachment's local
            // path.
            if (TextUtils.isEmpty(videoAttachment.getCoverUrl())) {
                ImageLoadUtils.loadVideoFrame(context, filePath, mVideoThumbView, 1L);

            } else {
                // Glide scales the cover with fitCenter and shows nim_image_default if the load
                // fails.
                RequestOptions options = new RequestOptions()
                        .fitCenter()
                        .error(R.drawable.nim_image_default);
                Glide.with(context)
                        .load(videoAttachment.getCoverUrl())
                        .apply(options)
                        .into(mVideoThumbView);
            }

            // The larger of getDuration and getDur is shown, so whichever field is filled wins.
            // For example, values of 0 and 15000 give 15000, which formatMinuteSecond then
            // formats.
            long duration = videoAttachment.getDuration() > videoAttachment.getDur() ?
                    videoAttachment.getDuration() : videoAttachment.getDur();
            mVideoDurationTextView.setText(DateUtils.formatMinuteSecond(duration));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getResId() {
        return R.layout.item_video_msg;
    }
}
