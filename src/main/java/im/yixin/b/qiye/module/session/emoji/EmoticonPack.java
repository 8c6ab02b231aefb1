package im.yixin.b.qiye.module.session.emoji;

import android.content.Context;

import im.yixin.b.qiye.module.sticker.model.StickerCategory;
import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;
import im.yixin.b.qiye.module.sticker.model.StickerItem;
import im.yixin.b.qiye.module.sticker.model.StickerManager;
import im.yixin.qiye.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A sticker pack shipped in the app's assets under sticker/NAME/: its tab icons
 * (NAME_s_normal.png, NAME_s_pressed.png) and its stickers. The collection pack is the user's
 * collected stickers (StickerManager's collection) instead, with the app's star as its tab icons.
 */
public class EmoticonPack {
    public final String name;
    public final List<String> items = new ArrayList<>();
    public final boolean collection;

    public EmoticonPack(String name) {
        this(name, false);
    }

    EmoticonPack(String name, boolean collection) {
        this.name = name;
        this.collection = collection;
    }

    /**
     * Opens a file of the pack; null when the pack has no such file.
     */
    public InputStream openStream(Context context, String fileName) {
        if (collection) {
            return context.getResources().openRawResource(fileName.endsWith("_s_pressed.png")
                    ? R.drawable.ic_star_pressed : R.drawable.ic_star_normal);
        }
        try {
            return context.getAssets().open(EmoticonRepository.ROOT + "/" + name + "/" + fileName);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The collection tab's stickers: the collected ones, then the [+] item (neither id nor
     * picture) that opens the sticker editor.
     */
    public StickerCategory getCollection() {
        StickerCategory collected = StickerManager.getInstance().getCollectionStickers();
        StickerCategory category = new StickerCategory();
        category.setName(collected.getName());
        List<StickerItem> stickers = new ArrayList<>(collected.getStickers());
        stickers.add(new StickerCollectionItem());
        category.setStickers(stickers);
        return category;
    }
}
