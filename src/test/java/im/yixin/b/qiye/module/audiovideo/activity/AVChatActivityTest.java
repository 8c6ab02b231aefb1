/*
 * Drives AVChatActivity through Robolectric for outgoing audio calls. callIntent calls the
 * activity's own launch method and captures the intent it started, so the screen is built from the
 * same extras that launch produces. setUp sets account "10001" and loads settings; server lookups
 * are held by HeldRequests rather than sent. One test checks the ringing screen, its hang-up and
 * that a new call may then start; the other checks that a call to an empty account closes its
 * screen without a chat ID.
 */
package im.yixin.b.qiye.module.audiovideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.qiye.R;
import im.yixin.qiye.module.audiovideo.CallStartChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AVChatActivityTest {

    private HeldRequests requests;

    @Before
    public void setUp() {
        AccountPrefs.setAccount("10001");
        AppState.loadSettings();
        // the screen may look the callee up on the app's server: held here, not sent
        requests = new HeldRequests();
    }

    @After
    public void tearDown() {
        requests.close();
        // Disabling RTC after each test keeps one test's call state out of the next.
        AVChatManager.getInstance().disableRtc();
    }

    /** The intent AVChatActivity.launch sends for an audio call to account. */
    private static Intent callIntent(String account, String name) {
        Application app = RuntimeEnvironment.getApplication();
        // Duration argument 0 and the audio type value go through launch unchanged into the
        // intent.
        AVChatActivity.launch(app, account, name, AVChatType.AUDIO.getValue(), 0);
        // Robolectric records the intent launch started instead of opening a screen, and this
        // reads it back.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void anOutgoingAudioCallRingsTheCalleeUntilItIsHungUp() {
        ActivityController<AVChatActivity> call = Robolectric.buildActivity(AVChatActivity.class, callIntent("10002", "Bob")).setup();
        AVChatActivity screen = call.get();
        // Running the main looper's queued work lets posted UI updates finish before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Bob", ((TextView) screen.findViewById(R.id.avchat_audio_nickname)).getText().toString());
        assertEquals(screen.getString(R.string.avchat_wait_recieve),
                ((TextView) screen.findViewById(R.id.avchat_audio_notify)).getText().toString());
        // A nonzero current chat ID shows that the call was actually placed with the call manager.
        assertNotEquals(0, AVChatManager.getInstance().getCurrentChatId());

        screen.findViewById(R.id.avchat_audio_hangup).performClick();
        // The hang-up handling is posted to the main looper, so it must run before finishing and
        // chat ID are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(0, AVChatManager.getInstance().getCurrentChatId());
        call.destroy();
        // the call is over: a new one may start
        assertTrue(CallStartChecker.checkCanStart(false));
    }

    @Test
    public void aCallThatCannotBePlacedClosesItsScreen() {
        // An empty callee account cannot be called, so the screen is expected to finish and no
        // chat ID to be set.
        ActivityController<AVChatActivity> call = Robolectric.buildActivity(AVChatActivity.class, callIntent("", "Nobody")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(call.get().isFinishing());
        assertEquals(0, AVChatManager.getInstance().getCurrentChatId());
        call.destroy();
    }
}
