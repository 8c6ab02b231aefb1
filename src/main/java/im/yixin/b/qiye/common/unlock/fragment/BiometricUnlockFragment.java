/*
 * Runs fingerprint authentication through FingerprintManager, either to unlock or, in record mode,
 * to turn fingerprint unlock on. onCreate loads the stored failure count, creates an AES key in
 * AndroidKeyStore that requires user authentication, and initialises a cipher with it; the cipher
 * is passed to authenticate as a CryptoObject. Each onResume shows a FingerPrintDialog whose show
 * listener starts listening and whose dismiss listener cancels it, and onPause also cancels.
 * Success saves type 1 in record mode and calls onUnlockSuccess. Each failure raises the persisted
 * count, and at 5 failures the max-attempts dialog appears.
 */
package im.yixin.b.qiye.common.unlock.fragment;

import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import im.yixin.b.qiye.common.unlock.FingerprintUtils;
import im.yixin.b.qiye.common.unlock.UnlockSettings;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.R;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class BiometricUnlockFragment extends UnlockBaseFragment {

    public static final String TAG = BiometricUnlockFragment.class.getSimpleName();

    private KeyStore keyStore;
    private Cipher cipher;
    private FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;
    private boolean cancelled;

    /**
     * True when the host is recording a fingerprint rather than unlocking; it comes from the
     * "_isRecordMode" argument.
     */
    private boolean isRecordMode = false;

    /**
     * The dialog currently on screen; each showDialog replaces it.
     */
    private FingerPrintDialog dialog2;
    private View fingerPrintView2;

    public static BiometricUnlockFragment newInstance(boolean isRecordMode) {
        BiometricUnlockFragment fragment = new BiometricUnlockFragment();
        Bundle args = new Bundle();
        args.putBoolean("_isRecordMode", isRecordMode);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unlock_fingerprint, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The count is loaded from settings so failures carry over when the screen is reopened.
        failedCount = UnlockSettings.getInstance().getFingerprintTryCount();
        if (getArguments() != null) {
            isRecordMode = getArguments().getBoolean("_isRecordMode", false);
        }

        // In unlock mode with no enrolled fingerprint, this clears the unlock settings and closes
        // the activity, skipping key setup.
        if (!isRecordMode && !FingerprintUtils.hasFingerprintEnrolled(getActivity())) {
            UnlockSettings.getInstance().reset();
            getActivity().finish();
            return;
        }

        // The key must exist before initCipher loads it by the same alias.
        createKey();
        initCipher();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindFingerprintButton();

    }

    private void bindFingerprintButton() {
        fingerPrintView2 = getView().findViewById(R.id.finger_print);
        // Record mode attaches no click listener, so its dialog appears only from onResume.
        if (!isRecordMode) {
            fingerPrintView2.setOnClickListener(v -> onDialogButtonClick(v));
        }
    }

    private void onDialogButtonClick(View view) {
        showDialog();
    }


    /**
     * Runs only on API 23 and above, generating the key under "default_key". Any exception is
     * printed and swallowed, which can leave keyStore unset.
     */
    private void createKey() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                keyGenerator.init(new KeyGenParameterSpec.Builder("default_key",
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
                keyGenerator.generateKey();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Initialises the cipher for encryption with the key that needs fingerprint authentication.
     * Failures are printed and leave the cipher as it was.
     */
    private void initCipher() {
        try {
            SecretKey key = (SecretKey) keyStore.getKey("default_key", null);
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (Exception e) {
            System.out.println("ERROR " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The manager is only fetched on API 23 and above; startListening checks the same version
        // before using it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintManager = getContext().getSystemService(FingerprintManager.class);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    /**
     * Dismissing an open dialog fires its dismiss listener, which stops listening before the new
     * dialog's show listener starts again.
     */
    public void showDialog() {
        if (dialog2 != null && dialog2.isShowing()) {
            dialog2.dismiss();
        }
        dialog2 = new FingerPrintDialog(getActivity(), this, isRecordMode);
        dialog2.setOnShowListener(d -> onDialogShow(d));
        dialog2.setOnDismissListener(d -> onDialogDismiss(d));
        dialog2.show();
    }

    private void onDialogShow(DialogInterface d) {
        authenticate();
    }

    private void onDialogDismiss(DialogInterface d) {
        stopListening();
    }


    public void authenticate() {
        startListening(cipher);
    }

    /**
     * Each call makes a fresh CancellationSignal. Authentication starts only on API 23 and above
     * with a fingerprint enrolled; otherwise the dialog stays up without listening. With a null
     * handler, callbacks arrive on the main looper.
     */
    private void startListening(Cipher cipher) {
        cancelled = false;
        cancellationSignal = new CancellationSignal();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && FingerprintUtils.hasFingerprintEnrolled(getActivity())) {
            fingerprintManager.authenticate(new FingerprintManager.CryptoObject(cipher), cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    // Only lockout is handled here; other errors are ignored, including the one
                    // that follows cancellation through stopListening.
                    if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                        ToastUtils.showToast(getContext(), String.valueOf(errString));

                        if (isRecordMode) {
                            getActivity().finish();
                        } else {
                            if (dialog2 != null && dialog2.isShowing()) {
                                dialog2.dismiss();
                                dialog2 = null;
                            }
                        }
                    }
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {

                    // In record mode the dialog is closed and fingerprint is saved as unlock type
                    // 1 before onUnlockSuccess finishes the activity.
                    if (isRecordMode) {
                        if (dialog2 != null && dialog2.isShowing()) {
                            dialog2.dismiss();
                        }
                        // unlock type 1: fingerprint
                        UnlockSettings.getInstance().setUnlockType(1);
                    }

                    onUnlockSuccess();
                }

                @Override
                public void onAuthenticationFailed() {
                    // The count is persisted on each failure. For example, with 2 earlier failures
                    // the third leaves 5 - 3 = 2, which the dialog shows; the fifth leaves 0 and
                    // opens the max-attempts dialog.
                    failedCount++;

                    UnlockSettings.getInstance().setFingerprintTryCount(failedCount);
                    if (getMaxAttempts() - failedCount <= 0) {
                        showMaxAttemptsDialog();
                    } else {
                        if (dialog2 != null) {
                            dialog2.showErrorCount(failedCount, getMaxAttempts());
                        }
                    }
                }
            }, null);
        }
    }

    /**
     * The null check makes repeated calls harmless, such as a dismiss followed by onPause.
     */
    private void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
            cancelled = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Authentication starts again every time the fragment comes back to the foreground.
        showDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopListening();
    }

    @Override
    public void onDestroy() {
        if (dialog2 != null && dialog2.isShowing()) {
            dialog2.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Fingerprint allows 5 attempts instead of the base limit of 3.
     */
    @Override
    public int getMaxAttempts() {
        return 5;
    }

}
