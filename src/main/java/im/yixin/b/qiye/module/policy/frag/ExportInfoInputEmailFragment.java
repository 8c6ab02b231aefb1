/*
 * Collects an email address and asks the server to send the user's own exported information to it.
 * When the view is created, the field is prefilled with the account's bound contact email; if it
 * is still empty, it is focused after a short delay to raise the keyboard. The submit button
 * follows whether the field has text. A click trims and validates the address, then either shows
 * an inline error or sends the HTTP export and disables the button. The reply comes through
 * onReceiveRemote, which either toasts a failure and re-enables the button or passes the requested
 * email to the host InfoExportActivity.
 */
package im.yixin.b.qiye.module.policy.frag;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.policy.InfoExportActivity;
import im.yixin.b.qiye.module.work.email.EmailHelper;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.req.ExportSelfInfoReq;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

/**
 * 导出自己信息：输入邮箱
 */
public class ExportInfoInputEmailFragment extends TFragment {

    public static ExportInfoInputEmailFragment newInstance() {
        return new ExportInfoInputEmailFragment();
    }

    /**
     * UI组件
     */
    private EditText emailInput;
    /**
     * Wraps the input; showInputError swaps its background between the normal and error drawables.
     */
    private View inputPanel;
    private TextView errorText;
    private Button submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_export_input, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailInput = (EditText) getView().findViewById(R.id.export_email_input_text);
        inputPanel = getView().findViewById(R.id.input_panel);
        errorText = (TextView) getView().findViewById(R.id.input_error_text);
        submitButton = (Button) getView().findViewById(R.id.export_submit_btn);
        // Starts disabled; the TextWatcher below turns it on once the field holds any text.
        submitButton.setEnabled(false);
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // The check is not trimmed, so whitespace-only text such as "  " enables the
                // button; submitEmail then trims it to "" and shows the format error instead of
                // sending.
                submitButton.setEnabled(!TextUtils.isEmpty(text));
                // Any edit clears an earlier format error.
                showInputError(null);
            }
        });

        submitButton.setOnClickListener(view1 -> onSubmitClicked(view1));

        // Runs after the TextWatcher is attached, so setting a prefilled address also enables the
        // submit button.
        fillDefaultEmail();

        // 输入框为空时，延迟200ms聚焦并弹出软键盘
        if (TextUtils.isEmpty(emailInput.getText().toString().trim())) {
            // focusEmailInput checks for a missing activity because the fragment may have been
            // detached before the delayed call runs.
            new Handler(Looper.getMainLooper()).postDelayed(ExportInfoInputEmailFragment.this::focusEmailInput, 200L);
        }
    }

    private void onSubmitClicked(View view) {
        String email = emailInput.getText().toString().trim();

        submitEmail(email);
    }

    /**
     * 聚焦输入框，弹出软键盘
     */
    private void focusEmailInput() {
        if (getActivity() == null) { return; }
        showKeyboard(emailInput);
    }

    public void showKeyboard(EditText editText) {
        if (editText == null) { return; }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's visibility rather than requesting that it be shown.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void hideKeyboard(View editText) {
        if (editText == null) { return; }
        InputMethodManager inputManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding works on the window the view belongs to, identified by its window token.
        IBinder imm = editText.getWindowToken();
        inputManager.hideSoftInputFromWindow(imm, 0);
    }

    @Override
    public void onDestroy() {
        // 关闭软键盘
        hideKeyboard(emailInput);
        super.onDestroy();
    }

    /**
     * 获取默认email，并填入
     */
    private void fillDefaultEmail() {
        String email = getContactEmail();
        if (TextUtils.isEmpty(email)) { return; }
        emailInput.setText(email);
    }

    private String getContactEmail() {
        // Unbound accounts get no prefill; otherwise the in-memory contact cache is tried first
        // and the database is the fallback.
        if (!AccountPrefs.isEmailBind()) { return null; }

        Contact contact = ContactsDataCache.getInstance().getContact(AppState.getAccount());
        if (contact == null) {
            contact = ContactsDataCache.getInstance().getContactFromDB(AppState.getAccount());
        }
        return contact != null ? contact.getEmail() : null;
    }

    /**
     * 发送结果通知
     */
    private void notifyExportResult(String email) {
        // A success reply whose request carried no email, or was not an ExportSelfInfoReq, ends
        // here with no UI change.
        if (TextUtils.isEmpty(email)) { return; }

        if (getActivity() instanceof InfoExportActivity) {
            ((InfoExportActivity) getActivity()).showResult(email);
        }
    }

    /**
     * 提示错误，按钮复原
     */
    private void showSubmitError(int errorCode) {
        ToastUtils.showToast(getActivity(), R.string.submit_error);
        // Re-enables the button that exportToEmail disabled, so the user can retry.
        submitButton.setEnabled(true);
    }

    /**
     * 提交邮箱
     */
    private boolean submitEmail(String email) {
        Logger.log("submit email \uff1a " + email);
        // The keyboard is hidden before validation, so it closes even when an error is shown.
        hideKeyboard(emailInput);
        if (TextUtils.isEmpty(email) || !EmailHelper.isValidEmailWide(email)) {
            // 格式不对
            showInputError(getString(R.string.email_format_error));
            // Nothing is sent in this case, and the button stays enabled so the address can be
            // corrected.
            return false;
        }

        exportToEmail(email);
        return true;
    }

    /**
     * 发起导出
     */
    private void exportToEmail(String email) {
        FNHttpClient.exportSelfInfoToEmail(email);
        // After a success reply the button stays disabled in this fragment; only a failure reply
        // or a new edit enables it again.
        submitButton.setEnabled(false); // 发起请求之后暂禁用按钮
    }

    /**
     * 显示输入错误提示
     */
    private void showInputError(String message) {
        // A null or empty message resets the panel; afterTextChanged relies on this to clear
        // errors.
        if (TextUtils.isEmpty(message)) {
            errorText.setText(null);
            inputPanel.setBackgroundResource(R.drawable.bg_input_text_normal);
        } else {
            errorText.setText(message);
            inputPanel.setBackgroundResource(R.drawable.bg_input_text_error);
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote == null) { return; }

        switch (remote.getAction()) {
        case 2182:
            // Payloads other than HttpTrans are ignored for this action.
            if (remote.getPayload() instanceof HttpTrans) {
                HttpTrans httpTrans = (HttpTrans) remote.getPayload();
                if (!httpTrans.isSuccess()) {
                    showSubmitError(httpTrans.getResCode());
                    return;
                }
                // The address is read back from the sent request rather than from the field, so
                // edits made after submitting do not change what is reported.
                String email = null;
                if (httpTrans.getReqData() instanceof ExportSelfInfoReq) {
                    ExportSelfInfoReq req = (ExportSelfInfoReq) httpTrans.getReqData();
                    email = req.getEmail();
                }
                notifyExportResult(email);
            }
            break;
        default:
            break;
        }
    }
}
