package im.yixin.app.qiye.common.media.picker.model;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.Serializable;

import im.yixin.qiye.common.file.FileUtil;

/**
 * A picture or video the user picked: where its file is (or its address when it is remote), its
 * size in pixels and, for a video, its length.
 */
public class PickedMedia implements Serializable {
    private static final long serialVersionUID = 1L;

    private String absolutePath;
    private String filePath;
    private String imageUrl;
    private int width;
    private int height;
    private long videoDuration;

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Length of the video in milliseconds, read from the file once; 0 for a picture. */
    public long getVideoDuration() {
        if (videoDuration == 0 && isVideo()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path());
                String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                videoDuration = value == null ? 0 : Long.parseLong(value);
            } catch (RuntimeException e) {
                videoDuration = 0;
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    // nothing held
                }
            }
        }
        return videoDuration;
    }

    private String path() {
        return absolutePath != null ? absolutePath : filePath;
    }

    /** Size of the file in bytes; 0 when there is no local file. */
    public long getSize() {
        String path = path();
        return path == null ? 0 : new File(path).length();
    }

    public boolean isVideo() {
        String path = path();
        return path != null && FileUtil.isVideo(path);
    }
}
