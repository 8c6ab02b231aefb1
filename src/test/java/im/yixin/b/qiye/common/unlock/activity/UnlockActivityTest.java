/*
 * Exercises UnlockActivity with a gesture lock in place. Setup stores password "0125" with unlock
 * type 3 and caches a contact for the current account, whose name the screen is expected to show.
 * Strokes are dispatched straight to the pad in the pad's own coordinates. The tests cover a right
 * pattern that closes the screen with RESULT_OK, wrong patterns that lower the remaining-tries tip
 * and raise the stored try count, and a reset lock that closes the screen with RESULT_CANCELED.
 */
package im.yixin.b.qiye.common.unlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.unlock.UnlockSettings;
import im.yixin.b.qiye.common.unlock.view.GestureUnLockView;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.qiye.R;

@RunWith(RobolectricTestRunner.class)
public class UnlockActivityTest {

    @Before
    public void gestureLockIsOn() {
        // The account id matches the contact's user id, so the screen can look up the current
        // user's name from the contacts cache.
        AppState.setAccount("1001");
        Contact me = new Contact();
        me.setUserId("1001");
        me.setName("Alice");
        ContactsDataCache.getInstance().addOrUpdateContact(me);
        UnlockSettings.getInstance().reset();
        UnlockSettings.getInstance().setGesturePwd("0125");
        UnlockSettings.getInstance().setUnlockType(3);
    }

    private static UnlockActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnlockActivity.class);
        // Each test opens the screen with "_mode" set to 1.
        intent.putExtra("_mode", 1);
        UnlockActivity activity = Robolectric.buildActivity(UnlockActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Unlike the window-level stroke in SaveGestureActivityTest, events go to the pad directly, so
     * the coordinates are relative to the pad with no window offset.
     */
    private static void draw(GestureUnLockView pad, int... points) {
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            float x = (points[i] % 3 + 0.5f) * cell;
            float y = (points[i] / 3 + 0.5f) * cell;
            MotionEvent e = MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0);
            pad.dispatchTouchEvent(e);
            e.recycle();
        }
        // The UP carries position (0,0); only the DOWN and MOVE points above select pad cells.
        MotionEvent up = MotionEvent.obtain(t, t + points.length, MotionEvent.ACTION_UP, 0, 0, 0);
        pad.dispatchTouchEvent(up);
        up.recycle();
    }

    @Test
    public void savedGestureUnlocksTheApp() {
        UnlockActivity activity = open();
        assertEquals("Alice", ((TextView) activity.findViewById(R.id.user_name_text)).getText().toString());

        draw(activity.findViewById(R.id.gesture_unlock_view), 0, 1, 2, 5);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongGesturesCountDownAndAreRemembered() {
        UnlockActivity activity = open();
        GestureUnLockView pad = activity.findViewById(R.id.gesture_unlock_view);
        TextView tips = activity.findViewById(R.id.gesture_tips_text);

        draw(pad, 6, 7, 8, 5);
        // Each miss lowers the remaining count in the tip by one (2, then 1), while the stored try
        // count rises to 2.
        assertEquals(activity.getString(R.string.gesture_input_error_msg, 2), tips.getText().toString());
        draw(pad, 6, 7, 8, 5);
        assertEquals(activity.getString(R.string.gesture_input_error_msg, 1), tips.getText().toString());
        assertEquals(2, UnlockSettings.getInstance().getGestureTryCount());
        assertFalse(activity.isFinishing());

        // The right pattern still unlocks after two misses and resets the stored try count to 0.
        draw(pad, 0, 1, 2, 5);
        assertTrue(activity.isFinishing());
        assertEquals(0, UnlockSettings.getInstance().getGestureTryCount());
    }

    @Test
    public void withoutALockTheScreenCloses() {
        // Clearing the lock set up in gestureLockIsOn leaves nothing to unlock, so the screen
        // closes cancelled.
        UnlockSettings.getInstance().reset();
        UnlockActivity activity = open();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
