/*
 * Shows the account's bound mobile number and offers change and remove actions, which open other
 * screens with request codes 1 and 2. refreshBindState rereads the contact from the local cache.
 * It runs at setup, after remote actions 2009 and 2071 when they succeed, and after a removal
 * result. The remove button is visible only when the contact has both a bound mobile and an email.
 * A changed number coming back from the change screen is shown directly without a reread.
 * SettingItem wraps one included row layout, finding its title, arrow and description views.
 */
package im.yixin.b.qiye.module.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.login.CountryCodes;
import im.yixin.b.qiye.network.http.trans.GetUserInfoTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

/**
 * 手机号码设置页面
 */

public class BindMobileSettingActivity extends TActionBarActivity {

	/**
	 * Row that displays the formatted bound number in its right-hand description view.
	 */
	SettingItem mobileItem;
	TextView updateButton;
	Contact contact;
	private TextView removeButton;

	public static void start(Context context) {
		context.startActivity(new Intent(context, BindMobileSettingActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_update_bind_mobile);

		initViews();
	}

	private void initViews() {
		setTitle(R.string.bind_mobile_settings_title);
		// The row's description view is forced visible here because it carries the number.
		mobileItem = new SettingItem(findViewById(R.id.item_update_mobile_show));
		mobileItem.setTitle2(this, R.string.bind_mobile_settings_hint1);
		mobileItem.descView.setVisibility(View.VISIBLE);
		removeButton = (TextView) findViewById(R.id.btn_remove_mobile);
		updateButton = (TextView) findViewById(R.id.btn_bind_update_mobile);
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Request code 1 matches the change-number branch in onActivityResult.
				ModifyMobileActivity.start(getContext(), 1);
			}
		});
		removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Request code 2 matches the removal branch in onActivityResult, which toasts and
				// rereads the cache.
				RemoveMobileActivity.start(getContext(), 2);
			}
		});
		refreshBindState();
	}

	@Override
	public void onReceiveRemote(Remote result) {
		int action = result.getAction();
		switch (action) {
		case 2009:  //个人信息更新
	        // Only a successful fetch of the user's own info triggers a reread; failures leave the
	        // display as it was.
	        if(GetUserInfoTrans.isGetMyInfoSuccess(result)){
               refreshBindState();
            }
			break;
		case 2071:
			// For action 2071 the payload is treated as an HTTPS transaction, and only a
			// successful one refreshes the row.
			FNHttpsTrans httpsTrans = (FNHttpsTrans) result.getPayload();
			if (httpsTrans.isSuccess()) {
				refreshBindState();
			}
			break;
		}
	}
	
	
	private void refreshBindState() {
		contact = ContactsDataCache.getInstance().getContactFromDB(AppState.getAccount());
		// bindMobile is true only for an existing contact with a non-empty bound mobile; otherwise
		// the row shows an empty string.
		boolean bindMobile= contact != null && !TextUtils.isEmpty(contact.getBindMobile());
	    String mobile = "";
		if(contact != null && bindMobile){
            // Joins the contact's country code with the bound number for display.
            mobile = CountryCodes.formatPhoneNumber(contact.getCountryCode(), contact.getBindMobile(), false);
        }

		mobileItem.setDesc(mobile);
        // contact is non-null here whenever bindMobile is true. The remove button is shown only if
        // an email is also set, so with no email the number cannot be removed from this screen.
        if(bindMobile&&!TextUtils.isEmpty(contact.getEmail())){
            removeButton.setVisibility(View.VISIBLE);
        } else {
            removeButton.setVisibility(View.GONE);
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) { //修改手机号码
				if (data != null) {
					// The new number comes from the "phone" extra and is displayed as returned,
					// without consulting the cache.
					String mobile = data.getStringExtra("phone");
					showBoundMobile(mobile); // 展示修改的手机号码
				}
			} else if (requestCode == 2) { // 已经请求服务器解除
				ToastUtils.showToast(getContext(), AppState.getStringRes(R.string.auto_gen_stringid531));
				refreshBindState();
			}
		}
	}

	/**
	 * The remove button is made visible regardless of whether an email exists, unlike in
	 * refreshBindState.
	 */
	private void showBoundMobile(String mobile) {
		mobileItem.setDesc(mobile);
		removeButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 抽象每个功能item
	 */
	public class SettingItem {

		public View rootView;
		public TextView titleView;
		public ImageView arrowView;
		public TextView descView;

		public SettingItem(View root) {
			this.rootView = root;
			bindViews();
		}

		private void bindViews() {
			titleView = (TextView) rootView.findViewById(R.id.item_title);
			// Titles are recoloured and the row's arrow hidden, because the row only displays a
			// value and is not tapped.
			titleView.setTextColor(getResources().getColor(R.color.color_black_111111));
			arrowView = (ImageView) rootView.findViewById(R.id.iv_right);
			arrowView.setVisibility(View.GONE);

			descView = (TextView) rootView.findViewById(R.id.item_right_desc);
		}

		public void setDesc(String desc) {
			descView.setText(desc);
		}

		public void setTitle2(Context context, int resId) {
			titleView.setText(context.getResources().getString(resId));
		}

	}

}
