package im.yixin.b.qiye.module.session.model;

import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;

import java.io.Serializable;

/**
 * An image message as kept in favourites: the image attachment rebuilt from its stored JSON.
 */
public class ImageAttachmentBean extends ImageAttachment implements Serializable {

    public ImageAttachmentBean(String json) {
        super(json);
    }
}
