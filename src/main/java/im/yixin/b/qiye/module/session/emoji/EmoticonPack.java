package im.yixin.b.qiye.module.session.emoji;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A sticker pack shipped in the app's assets under sticker/NAME/: its tab icons
 * (NAME_s_normal.png, NAME_s_pressed.png) and its stickers.
 */
public class EmoticonPack {
    public final String name;
    public final List<String> items = new ArrayList<>();

    public EmoticonPack(String name) {
        this.name = name;
    }

    /**
     * Opens a file of the pack; null when the pack has no such file.
     */
    public InputStream openStream(Context context, String fileName) {
        try {
            return context.getAssets().open(EmoticonRepository.ROOT + "/" + name + "/" + fileName);
        } catch (IOException e) {
            return null;
        }
    }
}
