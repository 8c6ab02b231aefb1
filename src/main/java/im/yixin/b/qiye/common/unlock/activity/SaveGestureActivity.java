/*
 * Records a new gesture unlock pattern in two steps: the user draws a pattern of at least four
 * points, then draws it again to confirm. The unlock view's listener drives the flow through the
 * shared `step` field (0 is the first draw, 1 is the confirmation) and `firstPattern`, which holds
 * the string form of the first draw. A matching confirmation saves the pattern, sets unlock type 3
 * and finishes with RESULT_OK. A short or mismatched draw shows a red hint that the shared handler
 * clears 1500 ms later through `resetRunnable`, while the reset button, shown only in step 1, goes
 * back to step 0.
 */
package im.yixin.b.qiye.common.unlock.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.unlock.UnlockSettings;
import im.yixin.b.qiye.common.unlock.view.GestureThumbView;
import im.yixin.b.qiye.common.unlock.view.GestureUnLockView;
import im.yixin.qiye.R;

public class SaveGestureActivity extends TActionBarActivity implements View.OnClickListener {

    private static final String TAG = SaveGestureActivity.class.getSimpleName();

    /**
     * Read from the "_changepwd" extra; in the code shown it only changes the toolbar title.
     */
    private boolean changePwdMode = false;

    /**
     * Launches with request code 19, so the caller's onActivityResult sees RESULT_OK only after a
     * pattern has been confirmed and saved.
     */
    public static void start(Activity activity, boolean changePwdMode) {
        Intent intent = new Intent(activity, SaveGestureActivity.class);
        intent.putExtra("_changepwd", changePwdMode);
        activity.startActivityForResult(intent, 19);
    }

    private GestureThumbView thumbView;

    private GestureUnLockView unlockView;

    /**
     * Current stage: 0 while drawing the first pattern, 1 while confirming it; only changed
     * through setStep.
     */
    private int step = 0;


    private Handler handler = new Handler();

    /**
     * One shared Runnable instance so the same object can be posted with a delay and later removed
     * from the handler.
     */
    private Runnable resetRunnable = () -> onReset();

    private View resetButton;

    private TextView tipsText;

    private String firstPattern = null;


    /**
     * Restores the tip text for the current step and clears the error drawing; it runs both right
     * away and 1500 ms after showError.
     */
    private void onReset() {
        tipsText.setTextColor(Color.parseColor("#333333"));
        if (step == 0) {
            tipsText.setText(R.string.gesture_save_tips);
        } else {
            tipsText.setText(R.string.gesture_confirm_input);
        }
        unlockView.setErrorMode(false);
        unlockView.clearPattern();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_save);
        // Must be read before setupActionBar, which picks the title from it.
        changePwdMode = getIntent().getBooleanExtra("_changepwd", false);
        setupActionBar();
        bindViews();
    }

    private void setupActionBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.left_arrow);
        if (changePwdMode) {
            setTitle(R.string.gesture_change_pwd);
        }
    }

    private void bindViews() {
        thumbView = (GestureThumbView) findViewById(R.id.gesture_thumb_view);
        unlockView = (GestureUnLockView) findViewById(R.id.gesture_unlock_view);
        resetButton = findViewById(R.id.reset_btn);
        tipsText = (TextView) findViewById(R.id.tips_text);
        unlockView.setGestureStateListener(new GestureUnLockView.GestureStateListener() {
            @Override
            public void onPatternStarted() {
                // The thumbnail mirrors the drawing only in step 0, so during confirmation it
                // keeps showing the first pattern.
                if (step == 0) {
                    thumbView.setPattern(null);
                }
                // Starting a new draw clears any error display at once and cancels the pending
                // delayed reset, so that reset cannot wipe the new pattern halfway through.
                resetRunnable.run();
                handler.removeCallbacks(resetRunnable);
            }

            @Override
            public void onPatternProgress(int[] progress) {
                if (step == 0) {
                    thumbView.setPattern(progress);
                }
            }

            @Override
            public void onPatternComplete(int[] pattern) {
                if (step == 0) {
                    // A pattern with fewer than four points is rejected and the step stays 0; for
                    // example, a three-point draw only shows the error.
                    if (pattern == null || pattern.length < 4) {
                        showError(pattern, getContext().getString(R.string.gesture_save_error_less_point));
                    } else {
                        onFirstPatternEntered();
                    }
                } else if (step == 1) {
                    // Both patterns are compared in their string form; TextUtils.equals also
                    // accepts null on either side.
                    String normalPattern = GestureUnLockView.patternToString(pattern);
                    if (TextUtils.equals(normalPattern, firstPattern)) {
                        saveGesture(firstPattern);
                    } else {
                        showError(pattern, getContext().getString(R.string.gesture_confirm_input_error));
                    }
                }
            }
        });

        // Because `step` already starts at 0, setStep returns early here, so the reset button's
        // first visibility comes from the layout.
        setStep(0);

        resetButton.setOnClickListener(v -> onResetClick(v));
    }

    @Override
    public void onClick(View v) {

    }


    private void onResetClick(View v) {
        resetInput();
    }

    private void saveGesture(String pattern) {
        // The saved value is firstPattern, which at this point equals the confirmation draw.
        UnlockSettings.getInstance().setGesturePwd(pattern);
        // unlock type 3: gesture
        UnlockSettings.getInstance().setUnlockType(3);
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * setStep(0) runs before the reset runnable so that onReset shows the step-0 tip rather than
     * the confirmation tip.
     */
    private void resetInput() {
        thumbView.setPattern(null);
        firstPattern = null;
        setStep(0);
        resetRunnable.run();
    }

    /**
     * Reads the pattern back from the view rather than from the callback argument; if its string
     * form is empty, the error is shown and the step stays 0.
     */
    private void onFirstPatternEntered() {
        firstPattern = GestureUnLockView.patternToString(unlockView.getPattern());
        if (TextUtils.isEmpty(firstPattern)) {
            showError(unlockView.getPattern(), getString(R.string.gesture_save_error_less_point));
            return;
        }
        // Clears the board so the confirmation starts empty, and the step changes last.
        unlockView.clearPattern();
        tipsText.setText(R.string.gesture_confirm_input);
        setStep(1);
    }

    /**
     * Removing any pending reset before posting restarts the 1500 ms delay, so at most one reset
     * is queued at a time.
     */
    private void showError(int[] pattern, String hint) {
        tipsText.setTextColor(Color.parseColor("#F64F59"));
        tipsText.setText(hint);
        unlockView.setErrorMode(true);
        unlockView.showPattern(unlockView.getPattern());
        handler.removeCallbacks(resetRunnable);
        handler.postDelayed(resetRunnable, 1500);
    }


    @Override
    public void onReceiveRemote(Remote remote) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    /**
     * Ignores a repeated step. Step 0 hides the reset button with INVISIBLE, which keeps its
     * layout space, and step 1 shows it.
     */
    private void setStep(int step) {
        if (this.step == step) {
            return;
        }
        this.step = step;
        if (this.step == 0) {
            resetButton.setVisibility(View.INVISIBLE);
        } else if (this.step == 1) {
            resetButton.setVisibility(View.VISIBLE);
        }
    }
}
