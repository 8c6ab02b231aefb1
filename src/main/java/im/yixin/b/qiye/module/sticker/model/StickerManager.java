package im.yixin.b.qiye.module.sticker.model;

import im.yixin.b.qiye.module.sticker.helper.StickerHelper;

/**
 * Holds the sticker categories, the user's collection among them, and knows where a sticker's
 * picture lies: in the app's assets for a shipped pack, in the sticker folder otherwise.
 */
public class StickerManager {

    private static volatile StickerManager sInstance;

    private final StickerCategoryData mCategoryData = new StickerCategoryData();

    private StickerManager() {
        mCategoryData.init();
    }

    public static StickerManager getInstance() {
        if (sInstance == null) {
            synchronized (StickerManager.class) {
                if (sInstance == null) {
                    sInstance = new StickerManager();
                }
            }
        }
        return sInstance;
    }

    public StickerCategoryData getCategoryData() {
        return mCategoryData;
    }

    public StickerCategory getCollectionStickers() {
        return mCategoryData.collectionStickers;
    }

    /** An asset path for a shipped pack's sticker, a file path for any other. */
    public String getPath(String category, String imageId) {
        if (StickerHelper.isSystem(category)) {
            return "sticker/" + category + "/" + imageId;
        }
        return StickerHelper.getStickerLocalPath(category, imageId);
    }
}
