package im.yixin.b.qiye.model.media;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

import im.yixin.qiye.common.storage.StorageDirs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Where downloaded message images are kept: one file per address under the image directory, named
 * by the address's MD5.
 */
public class MediaFileManager {

    public static File getFile(String url) {
        return new File(StorageDirs.getImageDir(), fileName(url));
    }

    /**
     * The local copy of an attachment: the original if it is on disk, else the thumbnail, else
     * null.
     */
    public static String resolvePath(FileAttachment attachment) {
        if (attachment == null) {
            return null;
        }
        String path = attachment.getPath();
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            return path;
        }
        String thumb = attachment.getThumbPath();
        if (!TextUtils.isEmpty(thumb) && new File(thumb).exists()) {
            return thumb;
        }
        return null;
    }

    private static String fileName(String url) {
        String src = url == null ? "" : url;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(src.hashCode());
        }
    }
}
