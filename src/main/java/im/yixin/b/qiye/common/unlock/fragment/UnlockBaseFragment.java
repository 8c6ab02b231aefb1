/*
 * Shared base for the unlock fragments: it holds the failure counter that subclasses load and
 * raise, handles success and shows the max-attempts dialog. Success resets both stored counts,
 * finishes the host with RESULT_OK and clears UnlockActivity.isUnlocking. The limit defaults to 3,
 * and subclasses may override it.
 */
package im.yixin.b.qiye.common.unlock.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.unlock.UnlockSettings;
import im.yixin.b.qiye.common.unlock.activity.UnlockActivity;
import im.yixin.qiye.R;

public class UnlockBaseFragment extends TFragment {

    protected int failedCount = 0;

    private Dialog dialog;

    @Override
    public void onReceiveRemote(Remote remote) {

    }

    public void onUnlockSuccess() {
        UnlockSettings.getInstance().resetTryCounts();

        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
        // Cleared even when the activity is already gone, so a later unlock can start.
        UnlockActivity.isUnlocking = false;
    }

    /**
     * Any dialog already showing is closed first, so at most one is on screen.
     */
    public void showMaxAttemptsDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = ConfirmDialog.show(getActivity(), 0,
                R.string.overflow_max_unlock_title,
                R.string.iknow, false, view -> onDialogButtonClick(view));
    }

    private void onDialogButtonClick(View view) {
        // Relogin with a settings reset, run only inside UnlockActivity.
        if (getActivity() instanceof UnlockActivity) {
            ((UnlockActivity) getActivity()).relogin(true);
        }
    }

    @Override
    public void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }


    public int getMaxAttempts() {
        return 3;
    }
}
