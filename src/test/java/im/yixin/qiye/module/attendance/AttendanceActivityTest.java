/*
 * Runs the attendance screen end to end against a LiveServer. Each test sets the device position
 * through the qiye.location system property, logs a user in, opens AttendanceActivity and waits
 * until it holds the current day's attendance. From there, tests tap views, wait on conditions
 * with LiveServer.await, and inspect dialogs, lists and the pages opened in CommonWebView,
 * fetching their HTML over HTTP. Location permissions are granted in setUp; tearDown destroys the
 * screen, stops the server and clears the property. The outing test also drives the picker, camera
 * and preview activities by hand, passing results between them.
 */
package im.yixin.qiye.module.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import im.yixin.b.qiye.common.media.picker.activity.PickImageActivity;
import im.yixin.b.qiye.common.media.picker.activity.PreviewImageFromCameraActivity;
import im.yixin.b.qiye.module.attendance.alert.OuttingPunchResultDialog;
import im.yixin.b.qiye.module.attendance.alert.PunchResultDialog;
import im.yixin.b.qiye.module.attendance.fragment.OutingPunchFragment;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;
import im.yixin.qiye.server.QiyeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AttendanceActivityTest {

    /** The seeded company's place. */
    private static final String AT_THE_OFFICE = "30.2741,120.1551,1 Office Road";

    private LiveServer live;
    private ActivityController<AttendanceActivity> screen;

    @Before
    public void setUp() {
        // A fresh LiveServer for each test, so seeded data changed by one test does not reach the
        // next.
        live = new LiveServer();
        // Granted before any screen opens, so the screen can read the position at startup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // a screen left alive would take the next test's results into this test's torn-down app
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        live.stop();
        // Cleared so a later test cannot inherit this test's position.
        System.clearProperty("qiye.location");
    }

    /** Logs in where the device stands and opens the punch screen once the rule and the day are loaded. */
    private AttendanceActivity openPunchScreen(String location) {
        // Set before login and launch, so the screen reads this position when it starts.
        System.setProperty("qiye.location", location);
        live.login("lee@corp.example");
        // setup() takes the activity through create, start and resume. The controller is kept in a
        // field so tearDown can destroy the screen.
        screen = Robolectric.buildActivity(AttendanceActivity.class).setup();
        AttendanceActivity activity = screen.get();
        LiveServer.await(() -> activity.findCurrentAttendance() != null);
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void punchAndSeeTheResult(AttendanceActivity activity) {
        // Remembers the latest dialog, so a new one can be told apart from an old one that
        // getLatestDialog would still return.
        Dialog before = ShadowDialog.getLatestDialog();
        LiveServer.tap(activity.findViewById(R.id.punch_pannel));
        Dialog early = ShadowDialog.getLatestDialog();
        // Any new dialog that is not a result dialog is taken to be the confirmation, and its
        // positive button lets the punch go ahead.
        if (early != before && !(early instanceof PunchResultDialog)) {
            // before the end of the day's hours the app asks first
            LiveServer.tap(early.findViewById(R.id.easy_dialog_positive_btn));
        }
        // Waits for a PunchResultDialog other than the one shown before, so a result left over
        // from an earlier punch cannot satisfy the wait.
        LiveServer.await(() -> ShadowDialog.getLatestDialog() instanceof PunchResultDialog && ShadowDialog.getLatestDialog() != before);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void punchInAndOutAtTheOffice() {
        // the day's hours end late, so the punch-out is early
        live.server.state.seed.getJSONObject("attendance").put("end", "23:59");
        // The seed is changed before login, so the rule the screen loads already carries this end
        // time.
        AttendanceActivity activity = openPunchScreen(AT_THE_OFFICE);
        LiveServer.await(() -> activity.findViewById(R.id.punch_pannel).isEnabled());
        // Before any punch, the button shows the punch-in label and must be visible on screen.
        assertEquals(activity.getString(R.string.work_punch), text(activity.getWindow().getDecorView(), R.id.punch_text));
        LiveServer.assertOnScreen(activity.findViewById(R.id.punch_text));

        punchAndSeeTheResult(activity);
        // After punching in, the same button switches to the punch-out label; that result dialog
        // is dismissed before the second punch.
        LiveServer.await(() -> activity.getString(R.string.workoff_punch).equals(text(activity.getWindow().getDecorView(), R.id.punch_text)));
        ShadowDialog.getLatestDialog().dismiss();

        punchAndSeeTheResult(activity);
        LiveServer.await(() -> Math.abs(activity.findCurrentAttendance().getEndTime()) < 48 * 60 * 60 * 1000L);

        // the day's row shows the early punch-out with its time, not as missing
        RecyclerView list = activity.findViewById(R.id.punch_list_view);
        // Creates and binds the first row directly through the adapter, so its text comes straight
        // from binding without waiting for layout.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(row, 0);
        String end = text(row.itemView, R.id.workoff_punch_text);
        // The label must be followed by a space and the time; the actual text is the failure
        // message.
        assertTrue(end, end.startsWith(activity.getString(R.string.workoff) + " "));
    }

    @Test
    public void farFromTheOfficeThePunchScreenShowsTheOutOfRangeHint() {
        // A position away from the seeded office.
        AttendanceActivity activity = openPunchScreen("39.9042,116.4074,2 Far Street");
        LiveServer.await(() -> activity.findViewById(R.id.cannot_punch_reason).getVisibility() == View.VISIBLE);
        // While the reason and the error text show, the punch button stays disabled.
        assertFalse(activity.findViewById(R.id.punch_pannel).isEnabled());
        assertEquals(activity.getString(R.string.punch_location_error), text(activity.getWindow().getDecorView(), R.id.error_desc));
        // the hint shows from the next frame on, below the punch button: the page scrolls down to it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View hint = activity.findViewById(R.id.error_desc);
        // The true flag asks the enclosing scroll views to bring the hint's whole rectangle into
        // view at once, before the check.
        hint.requestRectangleOnScreen(new Rect(0, 0, hint.getWidth(), hint.getHeight()), true);
        LiveServer.assertOnScreen(hint);
    }

    /** Taps tap, takes a picture with the camera (into the file the picker names) and confirms it on the preview. */
    private static void takePicture(AttendanceActivity activity, View tap, int color) throws IOException {
        // The tap launches PickImageActivity for a result; the picker in turn starts the camera
        // for a result.
        LiveServer.tap(tap);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        PickImageActivity picker = Robolectric.buildActivity(PickImageActivity.class, pick.intent).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        // No camera runs, so the test writes a 64x48 JPEG of one solid colour to the picker's path
        // itself, creating the folder first.
        File photo = new File(pick.intent.getStringExtra("file_path"));
        photo.getParentFile().mkdirs();
        Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        shot.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Results go back in the app's order: camera to picker, picker to the activity, which then
        // opens the preview; the preview's result goes back to the activity last.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowActivity.IntentForResult preview = shadowOf(activity).getNextStartedActivityForResult();
        PreviewImageFromCameraActivity confirm = Robolectric.buildActivity(PreviewImageFromCameraActivity.class,
                preview.intent).setup().get();
        // clickText reports whether a view with that text was found and clicked; the confirm
        // button must exist.
        assertTrue(LiveServer.clickText(confirm.getWindow().getDecorView(), activity.getString(R.string.confirm2)));
        shadowOf(activity).receiveResult(preview.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
    }

    @Test
    public void outingPunchIsRecordedAndListedWithItsDetail() throws IOException {
        // Only this test opens the picker, so only it grants the camera permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AttendanceActivity activity = openPunchScreen("30.3000,120.2000,5 Client Park");
        // The tabs must be visible at this position, otherwise the outing tab could not be tapped.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_panel).getVisibility());
        LiveServer.tap(activity.findViewById(R.id.outting_tab));
        // The fragment appears after the tab tap, so the test waits for it by tag.
        LiveServer.await(() -> activity.getSupportFragmentManager().findFragmentByTag(OutingPunchFragment.TAG) != null);
        OutingPunchFragment outing = (OutingPunchFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(OutingPunchFragment.TAG);
        // Once the fragment has the position, the location field shows the address part of the
        // property.
        LiveServer.await(() -> "5 Client Park".equals(text(outing.getView(), R.id.loc_text)));

        // a camera picture shows as the form's thumbnail once uploaded, with Remove and Change beside it
        View form = outing.getView();
        ImageView thumb = form.findViewById(R.id.image_thumb_content);
        takePicture(activity, form.findViewById(R.id.add_image_btn), Color.RED);
        LiveServer.await(() -> thumb.getDrawable() != null);
        for (int id : new int[]{R.id.image_thumb_content, R.id.image_thumb_cancel_btn, R.id.add_image_edit_btn}) {
            LiveServer.assertOnScreen(form.findViewById(id));
        }
        // Removing the picture hides the thumbnail at once and brings back the add prompt.
        LiveServer.tap(form.findViewById(R.id.image_thumb_cancel_btn));
        assertFalse(thumb.isShown());
        LiveServer.assertOnScreen(form.findViewById(R.id.add_image_text));
        takePicture(activity, form.findViewById(R.id.add_image_btn), Color.RED);
        LiveServer.await(() -> thumb.getDrawable() != null);
        // The fragment's private imageUrl is read by reflection. A change is recognised only when
        // the field differs from this first value.
        String first = ReflectionHelpers.getField(outing, "imageUrl");
        // The edit button replaces the picture; a blue picture makes the second upload a different
        // file.
        takePicture(activity, form.findViewById(R.id.add_image_edit_btn), Color.BLUE);
        LiveServer.await(() -> !first.equals(ReflectionHelpers.getField(outing, "imageUrl")));
        String changed = ReflectionHelpers.getField(outing, "imageUrl");

        LiveServer.tap(outing.getView().findViewById(R.id.punch_pannel));
        LiveServer.await(() -> ShadowDialog.getLatestDialog() instanceof OuttingPunchResultDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // the punch reloads the outing records, which then list the new one
        RecyclerView list = form.findViewById(R.id.outting_punch_list);
        // The punch reloads the list asynchronously, so the test waits for at least one child row.
        LiveServer.await(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        assertEquals(View.GONE, outing.getView().findViewById(R.id.empty_tips).getVisibility());
        // its detail page shows the changed picture, uploaded with the punch
        View row = list.getChildAt(0);
        // Scrolls the row fully into view before tapping it; the tap opens the record's detail in
        // CommonWebView.
        row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
        LiveServer.tap(row);
        String html = served(LiveServer.nextStarted(CommonWebView.class));
        // The detail HTML must embed the changed picture's address in an img tag, so the punch
        // carried the latest picture, not the first one.
        assertTrue(html, html.contains("<img src=\"" + changed + "\">"));
    }

    /** What the web view the app opened loads from its address. */
    private static String served(Intent page) throws IOException {
        // The address travels in the Option held in the intent extra. The page is fetched as a
        // plain URL stream, read fully and decoded as UTF-8.
        String url = ((YXWebViewFragment.Option) page.getSerializableExtra(CommonWebView.EXTRA_PARAM)).url;
        try (InputStream in = new URL(url).openStream()) {
            return new String(QiyeServer.readAll(in), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theStatisticsPageShowsTheDaysPunches() throws Exception {
        AttendanceActivity activity = openPunchScreen(AT_THE_OFFICE);
        LiveServer.await(() -> activity.findViewById(R.id.punch_pannel).isEnabled());
        punchAndSeeTheResult(activity);

        // the page scrolls down to the link
        View statistics = activity.findViewById(R.id.statistics_text);
        statistics.requestRectangleOnScreen(new Rect(0, 0, statistics.getWidth(), statistics.getHeight()), true);
        LiveServer.tap(statistics);
        Intent page = LiveServer.nextStarted(CommonWebView.class);
        String url = ((YXWebViewFragment.Option) page.getSerializableExtra(CommonWebView.EXTRA_PARAM)).url;
        // The statistics page must be served by the live server, so its address begins with the
        // server's base URL.
        assertTrue(url, url.startsWith(live.server.baseUrl()));
        String html = served(page);
        // The page must contain today's date in yyyy-MM-dd form and the seeded user's display
        // name.
        assertTrue(html, html.contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertTrue(html, html.contains("Lee Ming"));
        // The punch screen still holds the current attendance after the statistics page has
        // opened.
        assertNotNull(activity.findCurrentAttendance());
    }
}
