package im.yixin.b.qiye.common.util.media;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.file.FileUtil;

/**
 * Facts about a message's attached file.
 */
public class MessageUtils {

    /** Size of the attached file in bytes; 0 without a file attachment. */
    public static long getFileSize(IMMessage message) {
        if (message != null && message.getAttachment() instanceof FileAttachment) {
            return ((FileAttachment) message.getAttachment()).getSize();
        }
        return 0;
    }

    /** The message has an attachment whose file has not expired. */
    public static boolean isMessageValid(IMMessage message) {
        return message != null && message.getAttachment() != null && !FileUtil.isFileDownloadTimeout(message);
    }

    /**
     * The address of a smaller picture of the shape width / height; the file server keeps one
     * size, so it is the picture's own address.
     */
    public static String getThumbnailUrl(String url, float ratio) {
        return url;
    }
}
