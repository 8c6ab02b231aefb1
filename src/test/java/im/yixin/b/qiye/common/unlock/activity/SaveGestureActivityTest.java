/*
 * Covers SaveGestureActivity, which records a new unlock gesture by having the user draw the same
 * pattern twice on a 3x3 pad. draw() turns point indices into a touch stroke sent through the
 * window root, so the events reach the pad the same way real touches would. One test reaches the
 * page from the account settings switch and expects the pattern stored with the matching unlock
 * type. The other checks the tips for a too-short first stroke, a confirming prompt and a
 * mismatched second stroke, and expects nothing saved.
 */
package im.yixin.b.qiye.common.unlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.yixin.b.qiye.common.unlock.UnlockSettings;
import im.yixin.b.qiye.common.unlock.view.GestureUnLockView;
import im.yixin.b.qiye.module.settings.activity.SetAccountActivity;
import im.yixin.qiye.server.LiveServer;
import im.yixin.qiye.R;

@RunWith(RobolectricTestRunner.class)
public class SaveGestureActivityTest {

    /** A finger's stroke through the window over the pad's points where the pad shows. */
    private static void draw(GestureUnLockView pad, int... points) {
        LiveServer.assertOnScreen(pad);
        // The pad is split into a 3x3 grid of square cells sized from its shorter side. For a
        // 300x360 pad the cell is 100; point 5 sits in column 5%3=2 and row 5/3=1, so its centre
        // is (250,150) plus the pad's window offset.
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        int[] at = new int[2];
        // Events go to the root view, which expects window coordinates, so the pad's offset in the
        // window is added to each point.
        pad.getLocationInWindow(at);
        View window = pad.getRootView();
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < points.length; i++) {
            x = at[0] + (points[i] % 3 + 0.5f) * cell;
            y = at[1] + (points[i] / 3 + 0.5f) * cell;
            // All events share downTime t. The first is a DOWN and the rest are MOVEs with event
            // times one millisecond apart, forming one continuous stroke.
            MotionEvent e = MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0);
            window.dispatchTouchEvent(e);
            e.recycle();
        }
        // The UP is sent at the last point reached, ending the stroke there.
        MotionEvent up = MotionEvent.obtain(t, t + points.length, MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(up);
        up.recycle();
        // Idling runs anything the pad or activity posted in response to the stroke.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gestureDrawnTwiceBecomesTheUnlockPattern() {
        // The reset keeps a pattern or unlock type saved by another test from affecting the
        // result.
        UnlockSettings.getInstance().reset();
        // Account and security: the gesture switch opens the setup page
        SetAccountActivity account = Robolectric.buildActivity(SetAccountActivity.class).setup().get();
        LiveServer.tap(account.findViewById(R.id.gesture_switch));
        // The setup page is only recorded as started, so the same intent is used to build it here.
        Intent setup = LiveServer.nextStarted(SaveGestureActivity.class);
        SaveGestureActivity activity = Robolectric.buildActivity(SaveGestureActivity.class, setup).setup().get();
        assertEquals(activity.getString(R.string.gesture_save_title), activity.getSupportActionBar().getTitle().toString());
        // the small preview, the tip and the pad all show
        LiveServer.assertOnScreen(activity.findViewById(R.id.gesture_thumb_view));
        LiveServer.assertOnScreen(activity.findViewById(R.id.tips_text));
        GestureUnLockView pad = activity.findViewById(R.id.gesture_unlock_view);

        draw(pad, 0, 1, 2, 5);
        // The second, identical stroke confirms the first.
        draw(pad, 0, 1, 2, 5);

        // The stored password is the drawn point indices in order, so 0,1,2,5 becomes "0125"; the
        // unlock type becomes 3.
        assertEquals("0125", UnlockSettings.getInstance().getGesturePwd());
        assertEquals(3, UnlockSettings.getInstance().getUnlockType());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortOrMismatchedPatternsAreRejected() {
        UnlockSettings.getInstance().reset();
        // Built without an intent; the page still starts in its first-drawing state.
        SaveGestureActivity activity = Robolectric.buildActivity(SaveGestureActivity.class).setup().get();
        GestureUnLockView pad = activity.findViewById(R.id.gesture_unlock_view);
        TextView tips = activity.findViewById(R.id.tips_text);
        assertEquals(activity.getString(R.string.gesture_save_tips), tips.getText().toString());
        // "Draw again" shows only once there is a first gesture to redraw
        View again = activity.findViewById(R.id.reset_btn);
        assertEquals(View.INVISIBLE, again.getVisibility());

        // Three points are rejected with the too-few-points tip, while the four-point stroke below
        // is accepted.
        draw(pad, 0, 1, 2);
        assertEquals(activity.getString(R.string.gesture_save_error_less_point), tips.getText().toString());
        // After two seconds of looper time, the error tip goes back to the starting tip.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(activity.getString(R.string.gesture_save_tips), tips.getText().toString());

        draw(pad, 0, 1, 2, 5);
        assertEquals(activity.getString(R.string.gesture_confirm_input), tips.getText().toString());
        LiveServer.assertOnScreen(again);
        // A different second stroke shows the mismatch tip and leaves the unlock type and password
        // unsaved.
        draw(pad, 6, 7, 8, 5);
        assertEquals(activity.getString(R.string.gesture_confirm_input_error), tips.getText().toString());

        assertEquals(0, UnlockSettings.getInstance().getUnlockType());
        assertNotEquals("0125", UnlockSettings.getInstance().getGesturePwd());
    }
}
