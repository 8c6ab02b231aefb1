/*
 * Pages a category's stickers exactly like StickerAdapter, but with up to 10 per page instead of
 * 8.
 */
package im.yixin.b.qiye.module.sticker.adapter;

import android.content.Context;

import im.yixin.b.qiye.module.sticker.model.StickerCategory;

public class SystemStickerAdapter extends StickerAdapter {

    public SystemStickerAdapter(Context context, StickerCategory category, int startIndex) {
        super(context, category, startIndex);
    }

    @Override
    public int maxItemSize() {
        return 10;
    }
}
