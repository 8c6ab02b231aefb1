/*
 * Binds a sticker message, capping the sticker image's width at the same maximum edge
 * ThumbMessageItem uses and giving the bubble no background on either side. Binding only reads the
 * StickerAttachment and returns when it is null.
 */
package im.yixin.b.qiye.module.session.message;

import android.widget.ImageView;

import im.yixin.b.qiye.module.session.attachment.StickerAttachment;
import im.yixin.qiye.R;

public class StickerMessageHolder extends MessageItemBase {
    private ImageView stickerImage;

    @Override
    protected void initBodyViews() {
        stickerImage = (ImageView) findChildView(R.id.message_item_sticker_image);
        // The cap is set once when the views are created, so it holds for every message this
        // holder binds.
        stickerImage.setMaxWidth(ThumbMessageItem.getImageMaxEdge());
    }

    @Override
    protected void bindBody() {
        StickerAttachment attachment = (StickerAttachment) message.getAttachment();
        if (attachment == null) {
            return;
        }
    }

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_sticker;
    }

    @Override
    protected int getRightBackgroundRes() {
        // Zero means no bubble background resource is used.
        return 0; // no background
    }

    @Override
    protected int getLeftBackgroundRes() {
        return 0; // no background
    }
}
