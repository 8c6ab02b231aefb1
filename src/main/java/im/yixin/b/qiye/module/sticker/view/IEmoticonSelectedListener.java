package im.yixin.b.qiye.module.sticker.view;

import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;
import im.yixin.b.qiye.module.sticker.model.StickerItem;

/**
 * Told what the user picks in the emoticon panel: an emoji by its text tag ("/DEL" deletes), a
 * sticker of a pack, or one of the collected stickers.
 */
public interface IEmoticonSelectedListener {
    void onEmojiSelected(String key);

    void onStickerSelected(StickerItem item);

    void onCustomStickerSelected(StickerCollectionItem item);
}
