/*
 * Shows a burn-after-reading image message and deletes it after it has been viewed. A long press
 * on a successfully sent message opens WatchSnapChatPictureActivity and sets the watched flag.
 * Lifting or cancelling the touch closes that screen, and if watched is set and the attachment has
 * finished transferring, the message is removed from chat history, its file and thumbnail are
 * deleted and the adapter drops it. The touch listener and the long-click hook share the watched
 * flag, so deletion follows the order press, long press, release.
 */
package im.yixin.b.qiye.module.session.message;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

import im.yixin.qiye.common.file.FileUtils;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.module.session.activity.WatchSnapChatPictureActivity;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import im.yixin.qiye.R;

public class SnapChatMessageHolder extends MessageItemBase {
    private ImageView snapChatImage;
    private TextView progressText;
    protected View progressCover;

    /**
     * Set only by a long click on a successful message and cleared after deletion.
     */
    private boolean watched = false;
    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every branch returns false so the touch still reaches the view's own handling,
            // including the long-click detection that opens the viewer.
            switch (event.getAction()) {
                default:
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // While the finger moves, the parent is asked not to intercept, so scrolling
                    // the list does not take the gesture while the picture is held open.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Release or cancel hands interception back to the parent before the viewer is
                    // closed.
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    WatchSnapChatPictureActivity.finishShown();
                    // once watched and downloaded, the burn-after-reading message and its files are removed
                    if (watched && message.getAttachStatus() == AttachStatusEnum.transferred) {
                        // The casts below assume the attachment is a FileAttachment; the history
                        // entry goes first, then the file, then the thumbnail.
                        NIMClient.getService(MsgService.class).deleteChattingHistory(message);
                        FileUtils.deleteFile(((FileAttachment) message.getAttachment()).getPath());
                        FileUtils.deleteFile(((FileAttachment) message.getAttachment()).getThumbPath());
                        getMessageAdapter().removeMessage(message);
                        // Clearing the flag keeps a later release from deleting again.
                        watched = false;
                    }
            }
            return false;
        }
    };


    @Override
    protected void initBodyViews() {
        snapChatImage = (ImageView) view.findViewById(R.id.message_item_snap_chat_image);

        // progressBar is an inherited field that is assigned here.
        progressBar = (ProgressBar) findChildView(R.id.message_item_thumb_progress_bar);
        progressCover = findChildView(R.id.message_item_thumb_progress_cover);
        progressText = (TextView) view.findViewById(R.id.message_item_thumb_progress_text);
    }

    @Override
    protected void bindBody() {
        // The listener is attached on every bind because the content container is reused.
        contentContainer.setOnTouchListener(touchListener);
        arrangeTipsLabel();
        updateSnapChatView();
    }

    private void updateSnapChatView() {
        snapChatImage.setBackgroundResource(isIncoming() ? R.drawable.message_view_holder_left_snapchat
                : R.drawable.message_view_holder_right_snapchat);
        // The cover and bar are shown while the message is sending or its attachment is
        // transferring.
        if (message.getStatus() == MsgStatusEnum.sending ||
                message.getAttachStatus() == AttachStatusEnum.transferring) {
            progressCover.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressCover.setVisibility(View.GONE);
        }
        // The text is whatever progress the adapter reports for this message, formatted by
        // StringUtils.formatCount, and is set whatever the status.
        progressText.setText(StringUtils.formatCount(getMessageAdapter().getProgress(message)));
    }

    @Override
    protected boolean isLongClickBlocked() {
        // Besides blocking long clicks, this hook opens the viewer for successfully sent messages
        // and returns true; any other status returns false without opening anything.
        if (message.getStatus() == MsgStatusEnum.success) {
            WatchSnapChatPictureActivity.start(context, message);
            watched = true;
            return true;
        }
        return false;
    }

    private void arrangeTipsLabel() {
        View body = findChildView(R.id.message_item_snap_chat_body);
        View tips = findChildView(R.id.message_item_snap_chat_tips_label);

        // The tips label is detached and re-added at an index chosen by direction: 1 puts it after
        // the first child for incoming messages, 0 puts it first for outgoing ones.
        ViewGroup parent = (ViewGroup) body.getParent();
        parent.removeView(tips);

        if (isIncoming()) {
            parent.addView(tips, 1);
        } else {
            parent.addView(tips, 0);
        }

        // The tips label shows only when the status is success, the same condition under which a
        // long click opens the viewer.
        if (message.getStatus() == MsgStatusEnum.success) {
            tips.setVisibility(View.VISIBLE);
        } else {
            tips.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_snapchat;
    }

    @Override
    protected int getRightBackgroundRes() {
        // Zero gives the bubble no background resource; the left side below does the same.
        return 0; // no background
    }

    @Override
    protected int getLeftBackgroundRes() {
        return 0; // no background
    }
}
