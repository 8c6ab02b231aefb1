/*
 * Phone-number login entry: the user picks a country code, types a mobile number and presses Next,
 * which posts a user-validation request and routes on the reply. An account passed in
 * "extra_account" as "code-mobile" or as a bare number prefills both fields. A country-picker
 * result under request 222 replaces the code and clears the number. onReceiveRemote handles action
 * 2002 by dismissing the loading dialog and then either routing to the next login screen or
 * showing an inline error. It finishes the activity on action 3033. A connectivity receiver
 * registered in onCreate and unregistered in onDestroy toggles the offline hint.
 */
package im.yixin.b.qiye.module.login.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.widget.materialedittext.MaterialEditText;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.login.CountrysAndRegionsActivity;
import im.yixin.b.qiye.module.login.CountryCodes;
import im.yixin.b.qiye.module.login.session.LoginSession;
import im.yixin.b.qiye.module.login.session.LoginVersionGuard;
import im.yixin.app.qiye.module.login.widget.LinkTextHelper;
import im.yixin.b.qiye.module.webview.WebViewUtil;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.res.ValidUserResInfo;
import im.yixin.b.qiye.network.http.trans.ValidUserTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

public class ForeignPhoneLoginActivity extends TActionBarActivity {
	private TextView networkHint, protocolText, nextButton, codeText, countryText, errorHint, bottomLeftText;
	private MaterialEditText mobileInput;

	/**
	 * Created and registered in onCreate and unregistered in onDestroy, so its lifetime matches
	 * the activity.
	 */
	private BroadcastReceiver networkReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_foreign_phone_login);

		bindViews();

		setupViews();

		registerNetworkReceiver();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(networkReceiver);
		super.onDestroy();
	}

	private void registerNetworkReceiver() {
		networkReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Runs on every connectivity change. A null active network counts as offline and
				// shows the hint.
				ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo network = mgr.getActiveNetworkInfo();
				if (network != null && network.isAvailable()) {
					networkHint.setVisibility(View.GONE);
				} else {
					networkHint.setVisibility(View.VISIBLE);
				}
			}
		};

		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, filter);
	}

	private void bindViews() {
		this.networkHint = (TextView) this.findViewById(R.id.login_txt_network_disconnect);

		this.protocolText = (TextView) this.findViewById(R.id.login_txt_protocol);

		this.nextButton = (TextView) this.findViewById(R.id.login_btn_next);
		this.codeText = (TextView) this.findViewById(R.id.modify_mobile_txt_code);
		this.countryText = (TextView) this.findViewById(R.id.modify_mobile_txt_country);
		this.mobileInput = (MaterialEditText) this.findViewById(R.id.modify_mobile_pf_ed_mobile_1);
		this.errorHint = (TextView) this.findViewById(R.id.modify_mobile_txt_error_hint_1);
		this.nextButton = (TextView) findViewById(R.id.login_btn_next);

		this.bottomLeftText = (TextView) this.findViewById(R.id.login_txt_bottom_left);

	}

	private void setupViews() {
		// The usual title is replaced by a custom clickable view that switches to account login.
		setDisplayHomeAsUpEnabled(false);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		TextView mobileLoginView = (TextView) View.inflate(this, R.layout.custom_title, null);
		mobileLoginView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the saved app account before opening account login, then finishes this
				// screen with a fade transition.
				AccountPrefs.setAppAccount("");
				LoginActivity.startAccountLogin(ForeignPhoneLoginActivity.this.getContext(), null);
				ForeignPhoneLoginActivity.this.finish();
				ForeignPhoneLoginActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			}
		});
		mobileLoginView.setText(R.string.login_by_mail_phone);
		getSupportActionBar().setCustomView(mobileLoginView, new ActionBar.LayoutParams(
						ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT));

		setupProtocol();
		setupNoAccountGuide(); // 无需账号引导
		
		
		//edittext
        InputFilter[] filters = { new InputFilter.LengthFilter(15) };
        // Input is capped at 15 characters by the filter above and uses a numeric keyboard; the
        // clear button is turned off.
        this.mobileInput.setFilters(filters);
        this.mobileInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.mobileInput.setClearButtonEnabled(false);
		
        
		// text
		this.countryText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the country picker hides any earlier error, since the code is about to
				// change.
				errorHint.setVisibility(View.GONE);
				CountrysAndRegionsActivity.start(ForeignPhoneLoginActivity.this);
			}
		});
		this.mobileInput.setTextWatcherListener(new MaterialEditText.TextWatcherListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit hides the error, which showError had displayed.
				errorHint.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Next is enabled only for non-empty input. This is also what re-enables it after
				// showError disabled it.
				nextButton.setEnabled(s.length() > 0);
			}

			@Override
			public void cleanContent() {
			}
		});
		String account = getIntent().getStringExtra("extra_account");
		String code = CountryCodes.defaultDialCode;
        String mobile = "";
		if(!TextUtils.isEmpty(account)){
            // "44-7000" gives code "44" and mobile "7000", while "7000" alone keeps the default
            // dial code. With extra dashes, such as "1-2-3", only the first two parts are used.
            String[] split = account.split("-");
            if (split.length == 1) {
            	mobile = split[0];
            } else {
            	code = split[0];
            	mobile = split[1];
            }
        }
        // codeText always starts with "+", both here and in onActivityResult; buildAccount depends
        // on this when it drops the first character.
        this.codeText.setText("+" + code);
        CountryCodes.CountryCode point = CountryCodes.findCountyByDialCode(code);

        this.countryText.setText(CountryCodes.getRegionLabel(code, point.localName));
		this.mobileInput.setText(mobile);
		Editable etext = this.mobileInput.getText();
		// Places the cursor after the prefilled number.
		Selection.setSelection(etext, etext.length());

		//next
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadingDialog.show(v.getContext());
				// The loading dialog stays up until the reply arrives as action 2002.
				FNHttpClient.netValidUser(buildAccount());
			}
		});
		
	}

	private void setupNoAccountGuide() {
		String text = bottomLeftText.getText().toString();

		LinkTextHelper helper = new LinkTextHelper(this, bottomLeftText);
		helper.setLinkText(text, -1);
		helper.setOnLinkClickListener(new LinkTextHelper.OnLinkClickListener() {
			@Override
			public void onClick(View v) {
				WebViewUtil.startForNoAccountGuide(getContext());
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 222 is handled as the country picker's result. The number is cleared
		// because it belonged to the previous country.
		if (requestCode == 222 && resultCode == Activity.RESULT_OK && data != null) {
			String code = data.getStringExtra("countryCode");
			String region = data.getStringExtra("countryName");
			codeText.setText("+" + code);
			countryText.setText(CountryCodes.getRegionLabel(code, region));
			mobileInput.setText("");
		}
	}

	private String buildAccount() {
		// Drops the leading "+" and joins code and number with a dash: "+44" and "7000" give
		// "44-7000", the same form that setupViews splits.
		return codeText.getText().subSequence(1, codeText.getText().length()).toString() + "-" + mobileInput.getText().toString();
	}

	private void setupProtocol() {
		String text = protocolText.getText().toString();

		LinkTextHelper helper = new LinkTextHelper(getContext(), protocolText);
		// Makes the protocol text a link that opens the service protocol page.
		helper.setLinkBetween(text, "", "", -1);
		helper.setOnLinkClickListener(new LinkTextHelper.OnLinkClickListener() {
			@Override
			public void onClick(View v) {
				WebViewUtil.startForServerProtocol(getContext());
			}
		});
	}

	@Override
	public void onReceiveRemote(Remote result) {
		int opCode = result.getAction();
		switch (opCode) {
			case 2002:
				LoadingDialog.dismiss();
				ValidUserTrans validUserTrans = (ValidUserTrans) result.getPayload();
				if (validUserTrans.isSuccess()) {
					handleValidUserResult((ValidUserResInfo) validUserTrans.getResData());
				} else {
					showTransError(validUserTrans);
				}
				break;
			case 3033:
				// Action 3033 closes this screen.
				this.finish();
				break;
		}
	}

	private void handleValidUserResult(ValidUserResInfo info) {
		// The version guard is applied and the reply is stored in the login session before
		// routing, so the next screen can read it.
		LoginVersionGuard.applyCurrentVersion();

		LoginSession.getInstance().applyValidUserInfo(info);

		// Checks run in order: an invalid format, then getIsKolibri equal to 0 (no account), then
		// state. State 0 with thirdParty 1 opens the SMS code screen with type 0, and thirdParty 2
		// or 3 opens biz login. State 1 opens auth login when no activation is needed, and
		// otherwise the SMS code screen with type 2. State 2 shows the deleted message, and any
		// other combination does nothing.
		if (info.getIsValid() == 0) {
			showError(getString(R.string.login_error_email_format));
		} else if (info.getIsKolibri() == 0) {
			showError(getString(R.string.login_error_no_account));
		} else if (info.getState() == 0) {
			if (info.getThirdParty() == 1) {
				GetSmsAuthCodeActivity.start(this, new GetSmsAuthCodeActivity.AuthCodeData(info.getAccount(), 0));
			} else if (info.getThirdParty() == 2 || info.getThirdParty() == 3) {
				LoginActivity.startBizLogin(this, null);
			}
		} else if (info.getState() == 1) {
			if (info.getNeedActive() == 0) {
				LoginActivity.startAuthLogin(this, null, false);
			} else {
				GetSmsAuthCodeActivity.start(this, new GetSmsAuthCodeActivity.AuthCodeData(info.getAccount(), 2));
			}
		} else if (info.getState() == 2) {
			showError(getString(R.string.login_error_deleted));
		}
	}

	private void showError(String string) {
		// Hides the keyboard so the hint is visible, and disables Next until the text is edited
		// again.
		showKeyboard(false);
		errorHint.setText(string);
		errorHint.setVisibility(View.VISIBLE);
		nextButton.setEnabled(false);
	}

	public static void start(Context context, String account) {
		Intent intent = new Intent(context, ForeignPhoneLoginActivity.class);
		intent.putExtra("extra_account", account);
		context.startActivity(intent);
	}

	private void showTransError(FNHttpsTrans trans) {
		// Maps the transaction's action, result code and message to a hint, with a generic string
		// resource as the fallback text.
		String content = FNHttpResCodeUtil.getHint(trans.getAction(),
				trans.getResCode(), trans.getResMsg(), AppState.getStringRes(R.string.auto_gen_stringid191));
		showError(content);
	}
	
}
