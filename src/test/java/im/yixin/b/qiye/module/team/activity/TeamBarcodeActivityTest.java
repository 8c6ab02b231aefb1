/*
 * Follows a team's QR code against a LiveServer session. The admin's screen draws the join code,
 * resets it and saves the card picture; the scanner then refuses the old code, opens the team for
 * a member and lets another account join. Setup logs in, puts the loopback host in the app's web
 * list, creates team Ops and keeps the last listed team. read() decodes the drawn bitmap with
 * ZXing, so the test compares code texts and not pixels. The steps must run in order, since each
 * uses the code or state that the previous step left.
 */
package im.yixin.b.qiye.module.team.activity;

import static im.yixin.b.qiye.module.barcode.activity.CaptureQRCodeActivityTest.showToCamera;
import static im.yixin.qiye.server.LiveServer.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.barcode.activity.CaptureQRCodeActivity;
import im.yixin.b.qiye.module.session.activity.TeamMessageActivity;
import im.yixin.b.qiye.module.team.display.TeamApi;
import im.yixin.b.qiye.module.webview.FNUrlUtil;
import im.yixin.qiye.R;
import im.yixin.qiye.common.storage.StorageManager;
import im.yixin.qiye.server.LiveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeamBarcodeActivityTest {

    private LiveServer live;
    private Team team;

    @Before
    public void logInAndCreateTeam() {
        live = new LiveServer();
        live.login("lee@corp.example");
        // what the web-app list (command 900) hands the app: the hosts whose addresses it signs
        FNPreferences.OUR_WEB_LIST.put("[\"127.0.0.1\"]");
        TeamApi.createTeam(RuntimeEnvironment.getApplication(), "Ops", Arrays.asList("10002"));
        HeldRequests.idle(100);
        List<Team> mine = NIMClient.getService(TeamService.class).queryTeamListBlock();
        // The newest team is taken as the last in the list, and the whole Team object goes into
        // the screen's extra.
        team = mine.get(mine.size() - 1);
    }

    @After
    public void release() {
        live.stop();
    }

    @Test
    public void showsResetsAndJoinsByTheTeamCodeAndAResetCodeFails() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamBarcodeActivity.class);
        intent.putExtra("EXTRA_DATA", team);
        // Opens the screen as admin; the reset and save steps use its action bar menu.
        intent.putExtra("EXTRA_IS_ADMIN", true);
        TeamBarcodeActivity screen = Robolectric.buildActivity(TeamBarcodeActivity.class, intent).setup().get();
        ImageView image = screen.findViewById(R.id.iv_barcode);
        // The code is drawn after an asynchronous fetch, so the test waits until a bitmap drawable
        // appears.
        LiveServer.await(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals("Ops", ((TextView) screen.findViewById(R.id.team_name)).getText().toString());
        LiveServer.assertShownOnce(screen.getWindow().getDecorView(), screen.getString(R.string.team_info_barcode_label));
        String old = read(image.getDrawable());
        // The decoded text is the server's join URL for this team id. startsWith allows more
        // parameters after it.
        assertTrue(old, old.startsWith(live.server.baseUrl() + "/qr/t?qrcodeType=join&tid=" + team.getId()));

        // reset from the admin's menu, confirmed: the screen fetches and draws the new code
        LiveServer.tap(screen.getSupportActionBar().getCustomView()); // the action bar's right button
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.team_reset_barcode)));
        HeldRequests.idle(50);
        // After reset is chosen, a confirm dialog follows. Held requests run briefly so that it
        // exists before its positive button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn).performClick();
        // Keeps the old drawable so the wait can spot a replacement by identity.
        Drawable before = image.getDrawable();
        LiveServer.await(() -> image.getDrawable() != before);
        String current = read(image.getDrawable());
        assertNotEquals(old, current);

        // saved to the phone from the menu: the card's picture lands in the pictures folder, with the toast
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LiveServer.tap(screen.getSupportActionBar().getCustomView());
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.team_save_in_phone)));
        // buildWorkDir(false) is the folder the save writes to, and the toast text is formatted
        // with that same path. The folder must then hold exactly one file, and it must decode as a
        // bitmap.
        String dir = StorageManager.buildWorkDir(false);
        String saved = screen.getString(R.string.auto_gen_stringid320, dir);
        LiveServer.await(() -> ShadowToast.getLatestToast() != null && LiveServer.shows(ShadowToast.getLatestToast().getView(), saved));
        File[] files = new File(dir).listFiles();
        assertEquals(1, files.length);
        assertTrue(BitmapFactory.decodeFile(files[0].getPath()).getWidth() > 0);

        // the old code is refused with the app's hint; the scanner stays open
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<CaptureQRCodeActivity> scanning = Robolectric.buildActivity(CaptureQRCodeActivity.class).setup();
        CaptureQRCodeActivity scanner = scanning.get();
        // showToCamera feeds the code's text to the scanner. A code that the reset replaced gives
        // the refusal toast, and the scanner keeps running.
        showToCamera(scanner, old);
        String refused = screen.getString(R.string.auto_gen_stringid897);
        LiveServer.await(() -> ShadowToast.getLatestToast() != null && LiveServer.shows(ShadowToast.getLatestToast().getView(), refused));
        assertFalse(scanner.isFinishing());

        // the new one leads into the team (lee is in it already: its session opens)
        showToCamera(scanner, current);
        // The current code opens the team's session because the logged-in account is already a
        // member, and the scanner then finishes.
        LiveServer.nextStarted(TeamMessageActivity.class);
        assertTrue(scanner.isFinishing());

        // another account scans it: the team's card (10000), and joining (702) opens the team's session
        scanning.pause().stop().destroy();
        live.switchTo("chen@corp.example");
        // Waits until FNUrlUtil recognises the code's URL for the new account before scanning it.
        LiveServer.await(() -> FNUrlUtil.isFnWebAPP(current));
        showToCamera(Robolectric.buildActivity(CaptureQRCodeActivity.class).setup().get(), current);
        TeamScanBarcodeEnterGroupActivity card = Robolectric.buildActivity(TeamScanBarcodeEnterGroupActivity.class,
                LiveServer.nextStarted(TeamScanBarcodeEnterGroupActivity.class)).setup().get();
        // Add on the card joins the team and starts its session; the joining account, 10004, is
        // then a member.
        LiveServer.tap(card.findViewById(R.id.add_btn));
        TeamMessageActivity chat = Robolectric.buildActivity(TeamMessageActivity.class,
                LiveServer.nextStarted(TeamMessageActivity.class)).setup().get();
        assertTrue(NIMClient.getService(TeamService.class).queryTeamMemberBlock(team.getId(), "10004") != null);
        // the team's chat notes how the new member came in
        ListView messages = chat.findViewById(R.id.messageListView);
        // Waits for the session's messages, then renders the last one to read its notification
        // text.
        LiveServer.await(() -> messages.getAdapter().getCount() > 0);
        View note = messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages);
        assertEquals("您 joined by scanning Lee Ming's QR code",
                ((TextView) note.findViewById(R.id.message_item_notification_label)).getText().toString());
    }

    /**
     * Copies the bitmap's pixels as ARGB ints, binarises them and decodes the QR code. decode
     * throws when no code is found, which fails the test.
     */
    private static String read(Drawable drawable) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}
