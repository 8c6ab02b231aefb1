/*
 * Passes image lists between the picker screen and its caller through the static ImageCache, not
 * through Intent extras. The builder methods store the lists in the cache and return an Intent,
 * and the getters read them back from that same cache.
 */
package im.yixin.app.qiye.common.media.picker.model;

import android.content.Intent;

import im.yixin.qiye.common.bitmap.ImageCache;
import im.yixin.qiye.common.util.Logger;

import java.util.List;

/**
 * PickImageActivity与调用方的约定
 */

public class PickerContract {

    public static final Intent buildSelectionIntent(List<PickedMedia> currentImages, List<PickedMedia> historyImages) {
        ImageCache.setSelectedImages(currentImages);
        ImageCache.setHistoryImages(historyImages);
        return new Intent();
    }

    public static final Intent buildResultIntent(List<PickedMedia> selectedImages, boolean isOriginal) {
        ImageCache.setSelectedImages(selectedImages);

        Intent resultIntent = new Intent();
        // Only the original-quality flag travels in the Intent itself; the selection stays in
        // ImageCache.
        resultIntent.putExtra("is_original", isOriginal);
        return resultIntent;
    }

    /**
     * 获取选图Activity返回的图片
     */
    public static final List<PickedMedia> getCachedImages(Intent intent) {
        // The intent argument is not read; the result is whatever selection ImageCache holds at
        // the moment.
        Logger.debug("PickerContract", "get image cache");
        return ImageCache.getSelectedImages();
    }

    /**
     * 获取选图Activity返回的图片
     */
    public static final List<PickedMedia> getPendingImages(Intent intent) {
        // Returns the history list that buildSelectionIntent stored, read from the cache and not
        // from the intent.
        return ImageCache.getHistoryImages();
    }
}
