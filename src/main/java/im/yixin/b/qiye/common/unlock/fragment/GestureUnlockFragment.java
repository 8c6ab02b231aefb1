/*
 * Unlocks with the saved gesture: it shows the user's avatar and name, then compares the string
 * form of each drawn pattern with the stored gesture. A match calls onUnlockSuccess. A mismatch
 * raises the persisted gesture failure count, shows the remaining attempts in red and clears the
 * board 1500 ms later. When the base limit of 3 is reached, the max-attempts dialog leads to
 * relogin.
 */
package im.yixin.b.qiye.common.unlock.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.common.unlock.UnlockSettings;
import im.yixin.b.qiye.common.unlock.view.GestureUnLockView;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

public class GestureUnlockFragment extends UnlockBaseFragment {

    public static final String TAG = GestureUnlockFragment.class.getSimpleName();

    public static GestureUnlockFragment newInstance() {
        return new GestureUnlockFragment();
    }


    private HeadImageView avatar;

    private GestureUnLockView unlockView;

    private Handler handler = new Handler();

    private TextView userNameText;

    private TextView tipsText;

    /**
     * A single Runnable instance so a new draw can remove the delayed reset that was posted after
     * an error.
     */
    private Runnable resetRunnable = () -> resetGesture();

    private void resetGesture() {
        unlockView.setErrorMode(false);
        unlockView.clearPattern();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Failures are loaded from settings, so closing and reopening the screen does not restore
        // attempts.
        failedCount = UnlockSettings.getInstance().getGestureTryCount();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound here, and the gesture listener is attached later in onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_unlock_gesture, container, false);

        avatar = view.findViewById(R.id.gesture_avater);
        unlockView = view.findViewById(R.id.gesture_unlock_view);
        userNameText = view.findViewById(R.id.user_name_text);
        tipsText = view.findViewById(R.id.gesture_tips_text);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        avatar.loadAvatar(NimKit.getAccount());

        // Looks up the contact in the in-memory cache first and falls back to the database.
        Contact contact = ContactsDataCache.getInstance().getContact(AppState.getAccount());

        if (contact == null) {
            contact = ContactsDataCache.getInstance().getContactFromDB(AppState.getAccount());
        }

        userNameText.setText(contact.getRealName());
        tipsText.setText(R.string.gesture_save_tips);

        unlockView.setGestureStateListener(new GestureUnLockView.GestureStateListener() {
            @Override
            public void onPatternStarted() {
                // A new draw cancels the pending reset and drops the error colouring, so the new
                // pattern is not cleared halfway through.
                handler.removeCallbacks(resetRunnable);
                unlockView.setErrorMode(false);
            }

            @Override
            public void onPatternProgress(int[] progress) {

            }

            @Override
            public void onPatternComplete(int[] pattern) {
                // Compares the string form of the drawn pattern with the stored string;
                // TextUtils.equals accepts null on either side.
                if (TextUtils.equals(GestureUnLockView.patternToString(pattern), UnlockSettings.getInstance().getGesturePwd())) {
                    onUnlockSuccess();
                } else {
                    onPatternError();
                }
            }
        });
    }

    private void onPatternError() {
        failedCount++;

        UnlockSettings.getInstance().setGestureTryCount(failedCount);

        // For example, with 1 stored failure a wrong draw makes 2, leaving 3 - 2 = 1 to show; the
        // next wrong draw reaches 0 and opens the dialog.
        if (getMaxAttempts() - failedCount <= 0) {
            showMaxAttemptsDialog();
        } else {
            tipsText.setTextColor(Color.RED);
            int count = getMaxAttempts() - failedCount;
            tipsText.setText(getContext().getString(R.string.gesture_input_error_msg, count < 0 ? 0 : count));
            unlockView.setErrorMode(true);
            handler.postDelayed(resetRunnable, 1500);
        }
    }

}
