/*
 * Drives the sticker collection end to end in Robolectric against a LiveServer login. Stickers
 * added through StickerHelper have to show up in StickerManager's collection; the edit screen then
 * reorders and deletes them, and a cropped picture must be stored with a suffix taken from its
 * content. Each test logs in, polls with LiveServer.await until the collection holds the server's
 * answer, and stops the server in finally even when an assertion fails. collected() reads the
 * shared StickerManager singleton, so each check sees whatever the app loaded last. pick() lays
 * out the grid before it clicks, so the grid has child views to tap.
 */
package im.yixin.b.qiye.module.sticker.helper;

import static im.yixin.qiye.server.LiveServer.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.module.sticker.activity.StickerCollectionEditActivity;
import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;
import im.yixin.b.qiye.module.sticker.model.StickerManager;
import im.yixin.b.qiye.network.http.res.EmojiInfo;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;

@RunWith(RobolectricTestRunner.class)
public class StickerHelperTest {

    /**
     * Builds the sticker message that addCustomStickerRequest takes: an 8 by 8 GIF on the loopback
     * host, whose name is what collected() later reports.
     */
    private static EmojiInfo sticker(String name) {
        EmojiInfo info = new EmojiInfo();
        info.setUrl("http://127.0.0.1/" + name + ".gif");
        info.setName(name);
        info.setSuffix("gif");
        info.setW(8);
        info.setH(8);
        return info;
    }

    /**
     * Returns the collection's sticker names in their current order and skips entries that are not
     * StickerCollectionItem. The move and delete steps compare against this order.
     */
    private static List<String> collected() {
        List<String> names = new ArrayList<>();
        for (Object o : StickerManager.getInstance().getCollectionStickers().getStickers()) {
            if (o instanceof StickerCollectionItem) {
                names.add(((StickerCollectionItem) o).getName());
            }
        }
        return names;
    }

    @Test
    public void collectedStickersAreMovedToTheFrontAndDeletedOnTheServer() {
        LiveServer live = new LiveServer();
        try {
            live.login("lee@corp.example");
            // the login's fetch of the collection has come back (it sorts the collection newest first)
            LiveServer.await(() -> AccountPrefs.getLastEmoticonUpdateTime() > 0);
            // what a chat's "add to stickers" item does with a sticker message
            StickerHelper.addCustomStickerRequest(RuntimeEnvironment.getApplication(), sticker("cat"));
            // Each add is awaited before the next one starts, which keeps the order fixed for the
            // list compared below.
            LiveServer.await(() -> collected().contains("cat"));
            StickerHelper.addCustomStickerRequest(RuntimeEnvironment.getApplication(), sticker("dog"));
            LiveServer.await(() -> collected().contains("dog"));
            assertEquals(Arrays.asList("cat", "dog"), collected());

            // setup() takes the activity through create, start and resume, so the grid and the
            // toggle exist before they are looked up.
            StickerCollectionEditActivity screen = Robolectric.buildActivity(StickerCollectionEditActivity.class).setup().get();
            GridView grid = screen.findViewById(R.id.list_stickers);
            ToggleButton action = screen.findViewById(R.id.btn_action);
            assertEquals("Edit", action.getText().toString());
            // Checking the toggle puts the grid into edit mode, where a tap selects a cell. The
            // label shows the switch from Edit to Done.
            action.setChecked(true);
            assertEquals("Done", action.getText().toString());
            // Selects the second cell, dog. The move button brings it to the front, so the
            // collection reads dog then cat once the reply is applied.
            pick(grid, 1);
            screen.findViewById(R.id.btn_move).performClick();
            LiveServer.await(() -> collected().equals(Arrays.asList("dog", "cat")));

            ((ToggleButton) screen.findViewById(R.id.btn_action)).setChecked(true);
            // Re-enters edit mode for the delete round. With dog then cat, position 0 is dog, so
            // after the confirmed delete only cat remains.
            pick(grid, 0);
            // a tap on the blank cell after the stickers selects nothing
            pick(grid, 2);
            screen.findViewById(R.id.btn_delete).performClick();
            // Confirms the delete dialog by finding its OK text in the dialog's views.
            assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.ok)));
            LiveServer.await(() -> collected().equals(Arrays.asList("cat")));
        } finally {
            live.stop();
        }
    }

    @Test
    public void aCroppedPictureIsCollectedInItsOwnFormatNotItsName() throws Exception {
        LiveServer live = new LiveServer();
        try {
            live.login("lee@corp.example");
            // the sticker crop saves a PNG under a .gif name
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.gif");
            // The bitmap is written as PNG even though the file is named .gif. Try-with-resources
            // closes the stream before the add reads the file.
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The path-based add. The collection lists the sticker under its file name, crop.gif.
            StickerHelper.addCustomSticerRequest(RuntimeEnvironment.getApplication(), picture.getPath());
            LiveServer.await(() -> collected().contains("crop.gif"));
            // Every entry is cast to StickerCollectionItem here. The suffix must come from the
            // file's bytes, so any value but gif passes.
            for (Object o : StickerManager.getInstance().getCollectionStickers().getStickers()) {
                if ("crop.gif".equals(((StickerCollectionItem) o).getName())) {
                    assertNotEquals("gif", ((StickerCollectionItem) o).getSuffix());
                }
            }
        } finally {
            live.stop();
        }
    }

    /** Taps the grid's cell at this position (in edit mode: selects it). */
    private static void pick(GridView grid, int position) {
        // Lets held requests run first, so the grid's adapter holds current data before it is
        // measured.
        HeldRequests.idle(50);
        // Measures exactly 1080 by 1920 and lays out. A GridView that was never laid out has no
        // children, and getChildAt would give null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
    }
}
