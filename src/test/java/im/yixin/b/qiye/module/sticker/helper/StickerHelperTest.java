package im.yixin.b.qiye.module.sticker.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;
import im.yixin.b.qiye.module.sticker.model.StickerManager;
import im.yixin.b.qiye.network.http.res.StickerItemResInfo;

@RunWith(RobolectricTestRunner.class)
public class StickerHelperTest {

    private static StickerItemResInfo reply(long id, String name) {
        StickerItemResInfo res = new StickerItemResInfo();
        res.setId(id);
        res.setInfo("{\"data\":{\"url\":\"http://127.0.0.1/" + name + ".gif\",\"w\":8,\"h\":8,\"suffix\":\"gif\",\"name\":\"" + name + "\"}}");
        return res;
    }

    private static List<String> collected() {
        List<String> ids = new ArrayList<>();
        for (Object o : StickerManager.getInstance().getCollectionStickers().getStickers()) {
            if (o instanceof StickerCollectionItem) {
                ids.add(((StickerCollectionItem) o).getId());
            }
        }
        return ids;
    }

    @Test
    public void collectedStickersAreAddedOnceAndDeletedById() {
        AppState.setAccount("10051");
        AccountPrefs.setAccount("10051");
        AppDatabaseHelper.getInstance().initForAccount(RuntimeEnvironment.getApplication());

        StickerHelper.addCollectStickerItem(reply(501, "cat"));
        StickerHelper.addCollectStickerItem(reply(502, "dog"));
        StickerHelper.addCollectStickerItem(reply(501, "cat"));
        List<String> ids = collected();
        assertEquals(1, ids.stream().filter("501"::equals).count());
        assertEquals("501", ids.get(ids.size() - 1));

        StickerHelper.deleteCollectStickers(new long[]{501});
        assertFalse(collected().contains("501"));
        assertTrue(collected().contains("502"));
    }
}
