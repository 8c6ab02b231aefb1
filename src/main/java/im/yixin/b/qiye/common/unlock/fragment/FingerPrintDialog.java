/*
 * A dialog that cannot be cancelled, shown while BiometricUnlockFragment listens for a
 * fingerprint; it shows a prompt, the remaining attempts and a cancel button. Cancel closes the
 * whole activity with RESULT_CANCELED when forceExit (record mode) or validate mode is set.
 * Otherwise it only dismisses the dialog, and the fragment's dismiss listener then stops
 * listening.
 */
package im.yixin.b.qiye.common.unlock.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import im.yixin.b.qiye.common.unlock.FingerprintUtils;
import im.yixin.b.qiye.common.unlock.activity.UnlockActivity;
import im.yixin.qiye.R;

public class FingerPrintDialog extends AlertDialog {

    private TextView fingerPrintText;

    private View cancelButton;

    private Activity activity;

    private BiometricUnlockFragment fragment;

    private boolean forceExit = false;


    public FingerPrintDialog(Activity activity, BiometricUnlockFragment f, boolean forceExit) {
        super(activity, R.style.dialog_default_style);
        this.activity = activity;
        // Back and outside touches cannot close the dialog; only the cancel button or the fragment
        // can.
        setCancelable(false);
        fragment = f;
        this.forceExit = forceExit;
    }

    public void setupViews() {
        cancelButton = findViewById(R.id.cancel_btn);
        fingerPrintText = (TextView) findViewById(R.id.finger_print);

        // With no fingerprint enrolled, the default prompt is replaced by a different message.
        if (!FingerprintUtils.hasFingerprintEnrolled(activity)) {
            fingerPrintText.setText(R.string.when_finger_printer_delete);
        }

        cancelButton.setOnClickListener(v -> onCancelClick(v));
    }

    private void onCancelClick(View v) {
        if (forceExit || isForValidate()) {
            this.fragment.getActivity().setResult(Activity.RESULT_CANCELED);
            this.fragment.getActivity().finish();
        } else {
            dismiss();
        }
    }

    /**
     * Validate mode is known only when the dialog's activity is an UnlockActivity; any other
     * activity counts as not validating.
     */
    private boolean isForValidate() {
        if (activity instanceof UnlockActivity) {
            return ((UnlockActivity)activity).isForValidate;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_finger_print_dialog);
        setupViews();

    }

    /**
     * Remaining attempts are max minus failures, floored at 0; for example, max 5 with 2 failures
     * shows 3. The views are bound in onCreate, so this works only after the dialog has been
     * shown.
     */
    public void showErrorCount(int failedCount, int max) {
        fingerPrintText.setTextColor(Color.RED);
        int count = max - failedCount;
        fingerPrintText.setText(getContext().getString(R.string.finger_print_error_msg, count < 0 ? 0 : count));
    }
}
