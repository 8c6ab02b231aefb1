/*
 * Lets a signed-in user change the mobile number bound to the account. The user picks a region,
 * types a number and confirms it in a dialog, then requests a text code with the get-code button
 * or a voice code with the resend view, enters the code and submits. Each request goes out through
 * FNHttpClient, and its answer comes back asynchronously to onReceiveRemote, told apart by action
 * 2070 (code sent) or 2071 (number updated). The region code lives only as the "+"-prefixed text
 * of countryCodeView, and each use strips the "+" with substring(1). A successful update returns
 * the new number to the caller in the "phone" extra and finishes.
 */
package im.yixin.b.qiye.module.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.widget.ToastManager;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.login.CountrysAndRegionsActivity;
import im.yixin.b.qiye.module.login.CountryCodes;
import im.yixin.b.qiye.module.login.session.LoginHelper;
import im.yixin.b.qiye.module.login.session.LoginSession;
import im.yixin.qiye.module.login.view.MyInput;
import im.yixin.qiye.module.login.view.MySmsCodeInput;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.req.SendSmsCodeReqInfo;
import im.yixin.b.qiye.network.http.trans.SendSmsCodeLoginedTrans;
import im.yixin.b.qiye.network.http.trans.UpdateMobileTrans;
import im.yixin.qiye.R;

public class ModifyMobileActivity extends TActionBarActivity {
    private TextView titleView;

    private View underline;

    private TextView countryCodeView;

    private TextView countryNameView;

    private MyInput phoneInput;

    private MySmsCodeInput codeInput;

    private TextView changeView;

    private TextView resendView;

    /**
     * Uses startActivityForResult only when context is an Activity, so only then does the caller
     * receive the RESULT_OK intent with the "phone" extra; from any other context requestCode is
     * not used.
     */
    public static void start(Context context, int requestCode) {
        Intent intent = new Intent(context, ModifyMobileActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_mobile);
        // initViews must run first, because setupDefaults writes to the views it looks up.
        initViews();
        setupDefaults();
    }

    private void initViews() {
        underline = findViewById(R.id.enter_mobile_underline);

        titleView = (TextView) findViewById(R.id.title);

        countryCodeView = (TextView) findViewById(R.id.country_code);
        countryNameView = (TextView) findViewById(R.id.country_name);
        changeView = (TextView) findViewById(R.id.change);
        resendView = (TextView) findViewById(R.id.resend);

        phoneInput = (MyInput) findViewById(R.id.input_phone);
        codeInput = (MySmsCodeInput) findViewById(R.id.input_code);

        countryNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountrysAndRegionsActivity.start(getContext());
            }
        });

        phoneInput.addWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the number hides an error left by an earlier send or update
                // response.
                codeInput.setErrorHint("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Get-code is usable only with a non-empty number; the change button needs both
                // fields non-empty, the same rule the code watcher applies, so whichever field
                // changes last decides.
                codeInput.setGetCodeEnabled(s.length() > 0);
                changeView.setEnabled(codeInput.getCode().length() > 0 && phoneInput.getText().length() > 0);
            }
        });
        // Focus affects only the underline colour: green while the number field has focus, grey
        // otherwise.
        phoneInput.setFocusListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    underline.setBackgroundResource(R.color.fn_green);
                } else {
                    underline.setBackgroundResource(R.color.color_dddddd);
                }
            }
        });
        codeInput.setGetCodeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no number the tap is ignored and no dialog opens.
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    return;
                }
                // The dialog shows the number as formatPhone renders it, e.g. region "+852" and
                // "12345678" give "+85212345678", while region "+86" shows just the digits; no
                // code is requested unless OK is pressed.
                ConfirmDialog.createDialog(getContext(),
                        "",
                        AppState.getFormattedString(R.string.auto_gen_stringid200
                                , formatPhone(countryCodeView.getText().toString().substring(1), phoneInput.getText())),
                        AppState.getStringRes(R.string.ok),
                        AppState.getStringRes(R.string.cancel),
                        true,
                        new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void doOkAction() {
                        // The loading dialog stays up until onReceiveRemote handles action 2070
                        // and dismisses it.
                        LoadingDialog.show(getContext(), getString(R.string.more_loading));
                        sendSmsCode(false);
                    }

                    @Override
                    public void doCancelAction() {

                    }
                }).show();
            }
        });
        codeInput.addWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                codeInput.setErrorHint("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                changeView.setEnabled(codeInput.getCode().length() > 0 && phoneInput.getText().length() > 0);
            }
        });

        // Resend asks the user to confirm a voice code and then calls sendSmsCode(true); like
        // get-code, it does nothing while the number is empty.
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(phoneInput.getText())) {
                    return;
                }

                codeInput.setErrorHint("");
                Context context = getContext();
                ConfirmDialog.createDialog(context, "", context.getString(R.string.bind_mobile_dialog_audio_hint),
                        context.getString(R.string.bind_mobile_dialog_audio_ok),
                        context.getString(R.string.bind_mobile_dialog_cancel), true, new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void doOkAction() {
                                LoadingDialog.show(getContext(), getString(R.string.more_loading));
                                sendSmsCode(true);
                            }

                            @Override
                            public void doCancelAction() {

                            }
                        }).show();
            }
        });

        changeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitMobileUpdate();
            }
        });
    }

    /**
     * Requests a code for the typed number and the region code without "+", passing 1 for a voice
     * code and 0 for a text code; the answer arrives as action 2070.
     */
    public void sendSmsCode(boolean audio) {
        FNHttpClient.sendSmsCodeLogined("", phoneInput.getText(), countryCodeView.getText().toString().substring(1), audio ? 1 : 0, 2);
    }

    /**
     * Sends the number, the typed code and the region code without "+"; the loading dialog is
     * dismissed when action 2071 arrives.
     */
    private void submitMobileUpdate() {
        LoadingDialog.show(getContext());
        FNHttpClient.updateMobile(phoneInput.getText(), codeInput.getCode(), countryCodeView.getText().toString().substring(1), 1);
    }

    /**
     * Starts in region +86 with the default label, with get-code and the change button disabled
     * until the watchers in initViews enable them.
     */
    private void setupDefaults() {
        setTitle(R.string.update_mobile_enter_btn);
        countryCodeView.setText("+86");
        countryNameView.setText(CountryCodes.defaultLabel);

        // updateTitle writes to titleView, so it can run only after initViews.
        updateTitle();
        // Up to 15 characters; input type 2 is the value of Android's InputType.TYPE_CLASS_NUMBER.
        phoneInput.setMaxLength(15);
        phoneInput.setInputType(2);

        // Hands resendView to codeInput together with the code label.
        codeInput.setCodeTarget(AppState.getStringRes(R.string.auth_code), resendView, false);
        codeInput.setHintWhenFinished(!isOverseas());
        codeInput.setGetCodeEnabled(false);
        changeView.setEnabled(false);
    }

    /**
     * True for any region other than 86, judged from the current countryCodeView text: "+852"
     * gives true and "+86" gives false.
     */
    private boolean isOverseas() {
        return !TextUtils.equals(countryCodeView.getText().toString().substring(1), "86");
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        //修改手机
        if (remote.getAction() == 2071) {
            // The dialog is dismissed before the payload is checked, so it also closes on failure.
            LoadingDialog.dismiss();
            // The payload of action 2071 is cast to UpdateMobileTrans.
            UpdateMobileTrans mobileTrans = (UpdateMobileTrans) remote.getPayload();
            if (mobileTrans.isSuccess()) {
                ToastManager.getInstance().showLong(AppState.getStringRes(R.string.auto_gen_stringid201), this);
                // The stored form is code, hyphen, number, e.g. "86-12345678"; the result extra
                // passes it through LoginHelper.stripCountryCode first.
                String phone = countryCodeView.getText().toString().substring(1) + "-" + phoneInput.getText();
                // The account type is copied into the session, and only for type 2 does saveMobile
                // also replace the stored account name with the new number.
                int accountType = AccountPrefs.getAccountType();
                LoginSession.getInstance().accountType = accountType;
                if (accountType == 2) {
                    saveMobile(phone);
                }
                Intent dataIntent = new Intent();
                dataIntent.putExtra("phone", LoginHelper.stripCountryCode(phone));
                // A caller that used start with an Activity receives this RESULT_OK and the
                // "phone" extra in its own onActivityResult.
                setResult(Activity.RESULT_OK, dataIntent);
                finish();
            } else {
                // Turns the server code and message into a hint, with the given string as
                // fallback, and shows it under the code field rather than as a toast.
                String msg = FNHttpResCodeUtil.getHint(2071,
                        mobileTrans.getResCode(),
                        mobileTrans.getResMsg(),
                        AppState.getStringRes(R.string.auto_gen_stringid202));
                codeInput.setErrorHint(msg);
            }
        } else if (remote.getAction() == 2070) {
            //发送验证码
            LoadingDialog.dismiss();
            SendSmsCodeLoginedTrans smsTrans = (SendSmsCodeLoginedTrans) remote.getPayload();
            if (smsTrans.isSuccess()) {
                // On success, focus moves to the code field and a message to codeInput's own
                // handler starts its countdown; what carries the request's message type and arg1
                // carries the interval number.
                codeInput.focusCodeInput();
                SendSmsCodeReqInfo reqData = (SendSmsCodeReqInfo) smsTrans.getReqData();
                Handler handler = codeInput.getHandler();
                Message obtain = handler.obtainMessage();
                obtain.what = reqData.getMsgType();
                // audio code (type 1) uses a shorter resend interval
                if (reqData.getMsgType() == 1) {
                    obtain.arg1 = 30;
                } else {
                    obtain.arg1 = 60;
                }
                obtain.sendToTarget();
            } else {
                // Send failures show their hint under the code field, the same way update failures
                // do.
                String msg = FNHttpResCodeUtil.getHint(2070, smsTrans.getResCode(), smsTrans.getResMsg(),
                        AppState.getStringRes(R.string.auto_gen_stringid192));
                codeInput.setErrorHint(msg);
            }
        }
    }

    /**
     * Writes the new number to the session account, the app user name and the saved account
     * preference, keeping all three the same.
     */
    private void saveMobile(String phone) {
        LoginSession.getInstance().account = phone;
        AppState.setUserName(phone);
        AccountPrefs.setAppAccount(phone);
    }

    /**
     * Holds the current user's contact as last read by updateTitle; null when the database has
     * none.
     */
    Contact contact;

    /**
     * Builds the title from the modify_mobile_title_2 text plus the bound number rendered by
     * formatPhone, or plus "无" when there is no contact or no bound number.
     */
    private void updateTitle() {
        contact = ContactsDataCache.getInstance().getContactFromDB(AppState.getAccount());
        String title = getString(R.string.modify_mobile_title_2);
        if (contact != null) {
            String bindMobile = contact.getBindMobile();
            if (!TextUtils.isEmpty(bindMobile)) {
                title += formatPhone(contact.getCountryCode(), contact.getBindMobile());
            } else {
                title += "无";
            }
        } else {
            title += "无";
        }
        titleView.setText(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // result of the country/region picker
        if (requestCode == 222 && resultCode == Activity.RESULT_OK && data != null) {
            // Reached only for a successful result for request code 222 with data; a cancelled
            // pick leaves the previous region in place.
            String code = data.getStringExtra("countryCode");
            String name = data.getStringExtra("countryName");
            // The code is stored with a leading "+" because every reader strips the first
            // character with substring(1).
            countryCodeView.setText("+" + code);
            countryNameView.setText(CountryCodes.getRegionLabel(code, name));
        }
    }

    /**
     * Region 86 returns the bare number; any other region returns "+", the code and the number
     * joined with no separator.
     */
    private String formatPhone(String countryCode, String phone) {
        String code = "+" + countryCode + phone;

        return "86".equals(countryCode) ? phone : code;
    }
}
