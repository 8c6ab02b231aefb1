/*
 * Opens an image message on tap, either in a preview screen or in the full image viewer that
 * animates from the thumbnail's on-screen bounds. Binding and path handling come from
 * ThumbMessageItem, with the thumb path used unchanged.
 */
package im.yixin.b.qiye.module.session.message;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;

import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.file.FileUtils;
import im.yixin.b.qiye.module.session.activity.BaseMessageActivity;
import im.yixin.b.qiye.module.session.activity.ExplorerIMImageActivity;
import im.yixin.b.qiye.module.session.activity.FilePreviewActivity;
import im.yixin.qiye.R;

public class PictureMessageHolder extends ThumbMessageItem {

    @Override
    protected void onContentClick() {
        if (!(message.getAttachment() instanceof ImageAttachment)) {
            return;
        }
        ImageAttachment attachment = (ImageAttachment) message.getAttachment();
        // A visible progress bar at click time is treated as a failed download and passed on to
        // the preview screen.
        boolean downloadFail = progressBar.getVisibility() == View.VISIBLE;
        // The preview screen opens only when the download has timed out and the saved file is
        // missing; otherwise the image viewer launches, which requires the context to be an
        // Activity.
        if (FileUtil.isFileDownloadTimeout(this.message) && !FileUtils.fileExists(attachment.getPathForSave())) {
            FilePreviewActivity.start(context, message, downloadFail, true);
        } else {
            ExplorerIMImageActivity.launchWithRect((Activity) context, message, getThumbRectOnScreen(), true);
        }
    }

    private Rect getThumbRectOnScreen() {
        // scrollToLatest is called before the thumbnail's location is read.
        if (context instanceof BaseMessageActivity) {
            ((BaseMessageActivity) context).getMessageFragment().scrollToLatest();
        }
        // The rect spans the thumbnail's screen bounds, e.g. a 200 by 150 view at (40, 600) gives
        // left 40, top 600, right 240, bottom 750.
        int[] location = new int[2];
        thumbView.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + thumbView.getWidth(), location[1] + thumbView.getHeight());
    }

    @Override
    protected void bindBody() {
        super.bindBody();
    }

    @Override
    protected String buildThumbPath(String thumbPath) {
        return thumbPath;
    }

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_picture;
    }
}
