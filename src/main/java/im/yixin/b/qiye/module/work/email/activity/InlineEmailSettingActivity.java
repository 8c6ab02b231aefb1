/*
 * Settings for the inline email feature: it shows the email address cached for the logged-in
 * account, a switch for message notifications from the EmailHelper.getUID() account, and buttons
 * to clear stored emails and to unbind. The field notice holds the last notification state
 * confirmed by FriendService, and the switch is set back to it whenever a change is not sent or
 * fails. Unbinding sends a request and shows a loading dialog. The result arrives in
 * onReceiveRemote under action 2065, which dismisses the dialog and, on a true response, refreshes
 * bind info, removes the recent contact and returns to MainActivity.
 */
package im.yixin.b.qiye.module.work.email.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.tracking.Events;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.widget.SwitchButton;
import im.yixin.b.qiye.model.dao.table.EmailTableHelper;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.work.email.EmailHelper;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.InlineUnBindEmailTrans;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.R;

/**
 * 内联邮件设置
 */
public class InlineEmailSettingActivity extends TActionBarActivity implements View.OnClickListener,SwitchButton.OnChangeListener{
	private TextView mEmail;
	private SwitchButton mSwitch;
	/**
	 * Only the onSuccess callback changes this value, so it lags the switch until the server
	 * confirms.
	 */
	private boolean notice;

	public static void start(Context context){
		context.startActivity(new Intent(context, InlineEmailSettingActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inline_mail_setting);
		initViews();
	}

	private void initViews() {
		mEmail = (TextView) findView(R.id.tv_email);
		mSwitch = (SwitchButton) findView(R.id.switch_notify);
		mSwitch.setOnChangedListener(this);
		// The initial switch position comes from FriendService rather than from any local setting.
		notice = NIMClient.getService(FriendService.class).isNeedMessageNotify(EmailHelper.getUID());
		mSwitch.setChecked(notice);
		findView(R.id.btn_clear).setOnClickListener(this);
		findView(R.id.btn_unbind).setOnClickListener(this);
		String uId = AppState.getAccount();
		String credential = ContactsDataCache.getInstance().getEmailByUserId(uId);
		mEmail.setText(credential);
	}

	@Override
	public void onReceiveRemote(Remote remote) {
		if (remote.getAction() == 2065){
			// The loading dialog is dismissed for every 2065 result, success or failure, before
			// the hint is shown.
			LoadingDialog.dismiss();
			InlineUnBindEmailTrans payload = (InlineUnBindEmailTrans) remote.getPayload();
			HttpResHintUtils.showHint(this,payload);
			if (payload.isSuccess()){
				// Boolean.parseBoolean returns false for null or any text other than "true",
				// ignoring case, so only that value leads to the unbind steps.
				Boolean resData = Boolean.valueOf(Boolean.parseBoolean((String) payload.getResData()));
				if (resData){
					ToastUtils.showToast(this, AppState.getStringRes(R.string.auto_gen_stringid870));
					//刷新绑定信息
					String uid = ContactsDataCache.getInstance().getEmailByUserId(AppState.getAccount());
					// Bind info is re-requested with the same cached email used for the unbind
					// call.
					FNHttpClient.getInlineBindInfo(uid);
					//删除最近联系人
					deleteRecentContact();
					MainActivity.start(this);
					// Finishing after starting MainActivity removes this screen from the back
					// stack.
					finish();
				}

			}
		}
	}

	private void deleteRecentContact() {
		EmailHelper.delectRecentContact();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_clear:
				showDeleteDialog();
				break;

			case R.id.btn_unbind:
				trackEvent(Events.EventType.IntoUnbindMail,null);
				showUnbindDialog();
				break;

			default:
				break;
		}
	}

	@Override
	public void OnChanged(View v, final boolean checkState) {
		// The request is sent only when checkNetworkBroken returns true and the new state differs
		// from notice. Example: notice false, user turns the switch on, request sent; on success
		// notice becomes true.
		if (NetworkUtils2.checkNetworkBroken(this) && notice != checkState){
			NIMClient.getService(FriendService.class).setMessageNotify(EmailHelper.getUID(), checkState).setCallback(new RequestCallback<Void>() {
				@Override
				public void onSuccess(Void aVoid) {
					// Flipping gives checkState, because the request is only sent when checkState
					// differs from notice.
					notice = !notice;
				}

				@Override
				public void onFailed(int i) {
					// On failure or exception the switch is set back to the last confirmed state.
					mSwitch.setChecked(notice);
				}

				@Override
				public void onException(Throwable throwable) {
					mSwitch.setChecked(notice);
				}
			});

		}else {
			mSwitch.setChecked(notice);
		}

	}

	/**
	 * 清空聊天记录的对话框
	 */
	private void showDeleteDialog() {
		ConfirmDialog dialog = ConfirmDialog.create(this, null, getString(R.string.inline_email_clear_tip), true, new ConfirmDialog.ConfirmListener() {
			@Override
			public void doOkAction() {
				// All stored email rows and the P2P chat history are cleared; notifyUI then sends
				// 3012, one of the actions that makes the list screen reload.
				EmailTableHelper.deleteAll();
				SessionLauncher.clearChatHistory(EmailHelper.getUID(),SessionTypeEnum.P2P);
				ToastUtils.showToast(InlineEmailSettingActivity.this, getString(R.string.inline_email_clear_success));
				notifyUI(3000,3012,null);
			}

			@Override
			public void doCancelAction() {

			}
		});

		dialog.show();
	}

	private void showUnbindDialog() {
		ConfirmDialog dialog = ConfirmDialog.create(this, getString(R.string.inline_email_unbind_title), getString(R.string.inline_email_unbind_message),
				getString(R.string.inline_email_unbind), getString(R.string.cancel), true, new ConfirmDialog.ConfirmListener() {
					@Override
					public void doOkAction() {
						//解绑
						String uid = ContactsDataCache.getInstance().getEmailByUserId(AppState.getAccount());
						// The loading dialog shown next stays up until onReceiveRemote handles
						// action 2065.
						FNHttpClient.unbindInlineEmail(uid);
						LoadingDialog.show(InlineEmailSettingActivity.this,"");
					}

					@Override
					public void doCancelAction() {

					}
				});
		dialog.show();
	}
}
