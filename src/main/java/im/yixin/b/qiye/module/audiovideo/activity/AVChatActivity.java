/*
 * Runs the one-to-one audio call screen. The static launch and start methods pack the call into an
 * Intent whose source extra chooses the path. onCreate builds an AVChatController and
 * AudioCallView, registers stateObserver with AVChatManager, and then either shows the incoming
 * call or dials out. hideChat minimizes the screen to the float window, and a FROM_FLOAT_WINDOW
 * intent arriving through onNewIntent restores it. onDestroy unregisters the observer, hangs up,
 * clears the call state and hides the float window.
 */
package im.yixin.b.qiye.module.audiovideo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.audiovideo.audio.AudioCallView;
import im.yixin.b.qiye.module.audiovideo.callback.AVChatStateAdapter;
import im.yixin.b.qiye.module.audiovideo.callback.CloseListener;
import im.yixin.b.qiye.module.audiovideo.controller.AVChatController;
import im.yixin.b.qiye.module.audiovideo.floatwin.FloatWindowManager;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.module.audiovideo.AVChatNotifyData;
import im.yixin.qiye.module.audiovideo.CallStartChecker;

/**
 * One-to-one call screen: an outgoing call the user starts, an incoming call to answer, and the
 * call itself. It can be minimized to the float window and brought back from it.
 */
public class AVChatActivity extends TActionBarActivity implements CloseListener {

    /**
     * Intent extra keys shared by the static starters and by onCreate and onNewIntent; both sides
     * must use the same name.
     */
    private static final String KEY_SOURCE = "source";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_DISPLAY_NAME = "displayName";
    private static final String KEY_CALL_TYPE = "callType";
    private static final String KEY_CALL_DATA = "callData";
    private static final String KEY_INCOMING_SOURCE = "incomingSource";
    private static final String KEY_EXTEND_MESSAGE_TYPE = "extendMessageType";

    /**
     * A call the user starts in the app.
     */
    public static final int FROM_INTERNAL = 1;
    /**
     * A call from the peer.
     */
    public static final int FROM_INCOMING = 2;
    /**
     * Back from the float window to the running call.
     */
    public static final int FROM_FLOAT_WINDOW = 3;

    /**
     * Created together in onCreate; they stay null when onCreate leaves early for
     * FROM_FLOAT_WINDOW, so later code checks them.
     */
    private AVChatController controller;
    private AudioCallView audioCallView;
    /**
     * True from hideChat until a FROM_FLOAT_WINDOW intent restores the screen.
     */
    private boolean minimized;

    /**
     * Each callback hands its work to runOnUiThread, so the controller and views change only on
     * the main thread.
     */
    private final AVChatStateAdapter stateObserver = new AVChatStateAdapter() {
        @Override
        public void onCallEstablished() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // By the time the posted task runs, the screen may already be closing; the
                    // task then skips the update.
                    if (isFinishing()) {
                        return;
                    }
                    controller.onCallEstablished();
                    audioCallView.updateMuteSpeakerState(controller.isMuted(), controller.isSpeakerOn());
                }
            });
        }

        @Override
        public void onUserLeave(String account, int event) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The peer hung up: the call is over here too.
                    controller.release();
                    finish();
                }
            });
        }
    };

    /**
     * Places a call to account; callType is an AVChatType value.
     */
    public static void launch(Context context, String account, String displayName, int callType, int source) {
        Intent intent = new Intent(context, AVChatActivity.class);
        intent.putExtra(KEY_SOURCE, source);
        intent.putExtra(KEY_ACCOUNT, account);
        intent.putExtra(KEY_DISPLAY_NAME, displayName);
        intent.putExtra(KEY_CALL_TYPE, callType);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; from an
        // Activity, the call joins the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Shows an incoming call.
     */
    public static void start(Context context, AVChatData data, String source, int extendMessageType) {
        Intent intent = new Intent(context, AVChatActivity.class);
        intent.putExtra(KEY_SOURCE, FROM_INCOMING);
        intent.putExtra(KEY_CALL_DATA, data);
        intent.putExtra(KEY_INCOMING_SOURCE, source);
        intent.putExtra(KEY_EXTEND_MESSAGE_TYPE, extendMessageType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Brings the running call screen back to the front (source FROM_FLOAT_WINDOW).
     */
    public static void start(Context context, int source) {
        Intent intent = new Intent(context, AVChatActivity.class);
        intent.putExtra(KEY_SOURCE, source);
        // REORDER_TO_FRONT brings an existing call screen forward, so onNewIntent receives this
        // intent; if no screen exists, onCreate sees FROM_FLOAT_WINDOW and closes.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing source defaults to FROM_INTERNAL, an outgoing call.
        int source = getIntent().getIntExtra(KEY_SOURCE, FROM_INTERNAL);
        if (source == FROM_FLOAT_WINDOW) {
            // No call screen is running to come back to.
            finish();
            return;
        }
        setContentView(R.layout.activity_avchat_audio);

        AVChatData data = (AVChatData) getIntent().getSerializableExtra(KEY_CALL_DATA);
        // Only the incoming start puts call data in the intent, so the account comes from it
        // there, and from launch's extra otherwise.
        String account = data != null ? data.getAccount() : getIntent().getStringExtra(KEY_ACCOUNT);
        String nickname = getIntent().getStringExtra(KEY_DISPLAY_NAME);
        if (TextUtils.isEmpty(nickname)) {
            // An incoming start never sets a display name, so the name comes from the contacts
            // cache.
            nickname = ContactsDataCache.getInstance().getContactName(account);
        }
        controller = new AVChatController(data);
        audioCallView = new AudioCallView(this, getWindow().getDecorView(), data, nickname, departmentOf(account),
                controller, this);
        AVChatManager.getInstance().observeAVChatState(stateObserver, true);
        // CallStartChecker is marked as in a call; onDestroy resets it to 0.
        CallStartChecker.setCallState(AVChatNotifyData.CLIENT_AOS);

        if (data != null) {
            audioCallView.showIncomingCall(data);
        } else {
            audioCallView.startOutgoingCall(account);
        }
    }

    /**
     * Returns the department name for the call view, or null when the contact, its department id
     * or the department is missing from the caches.
     */
    private static String departmentOf(String account) {
        Contact contact = ContactsDataCache.getInstance().getContact(account);
        if (contact == null || TextUtils.isEmpty(contact.getDepartmentId())) {
            return null;
        }
        Department department = DepartmentDataCache.getInstance().getDepartment(contact.getDepartmentId());
        return department != null ? department.getName() : null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a return from the float window clears minimized and removes the float window; other
        // sources are ignored here.
        if (intent.getIntExtra(KEY_SOURCE, FROM_INTERNAL) == FROM_FLOAT_WINDOW) {
            minimized = false;
            FloatWindowManager.getInstance().hide();
        }
    }

    /**
     * Minimizes the call: the screen goes to the back and the float window shows the call time.
     */
    public void hideChat() {
        minimized = true;
        FloatWindowManager.getInstance().show(this, audioCallView.getBaseTime(), true);
        // The activity and the call stay alive in the background instead of finishing.
        moveTaskToBack(true);
    }

    public boolean isMinimized() {
        return minimized;
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void finish() {
        // Null when onCreate finished early.
        if (audioCallView != null) {
            audioCallView.stopTimer();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (controller != null) {
            // Undoes what onCreate set up; this is skipped when onCreate left early, because
            // nothing was registered then.
            AVChatManager.getInstance().observeAVChatState(stateObserver, false);
            // Leaving the screen ends the call if nothing else has.
            controller.hangUp(0);
            CallStartChecker.setCallState(0);
            FloatWindowManager.getInstance().hide();
        }
        super.onDestroy();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }
}
