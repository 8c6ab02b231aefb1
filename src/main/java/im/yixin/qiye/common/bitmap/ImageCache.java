package im.yixin.qiye.common.bitmap;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import im.yixin.app.qiye.common.media.picker.model.PickedMedia;

/**
 * The pictures chosen in the picker now and before, kept while the app runs, and the file behind
 * a picked content address.
 */
public class ImageCache {
    private static final List<PickedMedia> selectedImages = new ArrayList<>();
    private static final List<PickedMedia> historyImages = new ArrayList<>();

    public static synchronized List<PickedMedia> getSelectedImages() {
        return new ArrayList<>(selectedImages);
    }

    public static synchronized void setSelectedImages(List<PickedMedia> images) {
        selectedImages.clear();
        if (images != null) {
            selectedImages.addAll(images);
        }
    }

    public static synchronized List<PickedMedia> getHistoryImages() {
        return new ArrayList<>(historyImages);
    }

    public static synchronized void setHistoryImages(List<PickedMedia> images) {
        historyImages.clear();
        if (images != null) {
            historyImages.addAll(images);
        }
    }

    public static synchronized void clearCache() {
        selectedImages.clear();
        historyImages.clear();
    }

    /** The file path behind a file:// or content:// address; null when there is none. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // the provider has no file column
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
