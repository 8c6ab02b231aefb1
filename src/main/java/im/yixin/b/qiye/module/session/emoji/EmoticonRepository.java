/*
 * Builds the picker's sticker packs once, on first request, and returns the same list on every
 * later call. The collection pack comes first, then one pack per folder under the assets' sticker
 * directory. Each pack lists its file names, sorted and without its tab icons. Both getInstance
 * and getPacks are synchronized, so concurrent first calls still build one instance and one list.
 */
package im.yixin.b.qiye.module.session.emoji;

import im.yixin.app.qiye.model.state.AppState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The sticker packs of the picker's tabs: the user's collection, then the packs found in the
 * app's assets (one folder per pack under sticker/), read once.
 */
public class EmoticonRepository {
    static final String ROOT = "sticker";
    static final String COLLECTION = "collection";

    private static EmoticonRepository instance;

    private List<EmoticonPack> packs;

    public static synchronized EmoticonRepository getInstance() {
        if (instance == null) {
            instance = new EmoticonRepository();
        }
        return instance;
    }

    public synchronized List<EmoticonPack> getPacks() {
        if (packs == null) {
            packs = new ArrayList<>();
            // Added first so the collection is always tab 0.
            packs.add(new EmoticonPack(COLLECTION, true));
            try {
                String[] names = AppState.getContext().getAssets().list(ROOT);
                if (names != null) {
                    for (String name : names) {
                        EmoticonPack pack = new EmoticonPack(name);
                        String[] files = AppState.getContext().getAssets().list(ROOT + "/" + name);
                        if (files != null) {
                            for (String file : files) {
                                // the tab icons are not stickers
                                if (!file.startsWith(name + "_s_")) {
                                    pack.items.add(file);
                                }
                            }
                        }
                        // Sorting is by String order, so "10.png" comes before "2.png".
                        Collections.sort(pack.items);
                        packs.add(pack);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return packs;
    }
}
