/*
 * Settings screen for a special session, keyed by the account passed to start. initViews picks
 * which of four panels to show (stick to top, message notification, search, clear history) from
 * the kind of account, and applyVisibility shows or hides them and wires up only the visible ones.
 * The notification switch writes through FriendService and reverts itself when offline or when the
 * request reports a failure or exception. Search opens the matching search screen and closes this
 * one; clearing history asks for confirmation first.
 */
package im.yixin.b.qiye.module.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.widget.SwitchButton;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.recent.FileAssistant;
import im.yixin.qiye.module.recent.RecentSessionManager;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.qiye.module.session.helper.AppAideHelper;
import im.yixin.qiye.module.session.helper.SpecialContactMessageFetcher;
import im.yixin.qiye.module.session.helper.SpecialContactMessageHelper;
import im.yixin.qiye.module.session.helper.SpecialSessionUtil;
import im.yixin.qiye.module.session.helper.SystemNoticeHelper;
import im.yixin.qiye.R;

public class SpecialSessionSettingActivity extends TActionBarActivity implements View.OnClickListener {

	private SwitchButton userProfileToggle;
    private SwitchButton stickSessionToggle;

    private String sessionAccount;
    private View stickPanel;
    private View msgNotifyPanel;
    private View searchMessageView;

    private View clearRecordView;

    public static void start(Context context, String account) {
        Intent intent = new Intent();
        intent.setClass(context, SpecialSessionSettingActivity.class);
        intent.putExtra("EXTRA_ACCOUNT", account);
        context.startActivity(intent);
    }
    
    @Override
	public void onReceiveRemote(Remote remote) {
		
	}
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_appaide_info_activity);
        installToolbar();

        // Every later check and service call uses this account, so start must be given a non-null
        // one.
        sessionAccount = getIntent().getStringExtra("EXTRA_ACCOUNT");

        initViews();
    }

    private void initViews() {
        stickPanel = findViewById(R.id.stick_panel);
        msgNotifyPanel = findViewById(R.id.msg_notify_panel);
        userProfileToggle = (SwitchButton) findViewById(R.id.user_profile_toggle);
        stickSessionToggle = (SwitchButton) findViewById(R.id.stick_session_top);
        searchMessageView = findViewById(R.id.search_message_content);
        clearRecordView = findViewById(R.id.clear_message_record);

        // The chain stops at the first match, so its order decides the result; e.g. a
        // system-notice account keeps only the clear-history row, while the app aide loses only
        // that row.
        SessionVisibility visibility = new SessionVisibility();
        if (FileAssistant.isCurrentAccount(sessionAccount)){
            visibility.msgNotifyVisible = false;
        } else if(SystemNoticeHelper.isSystemNoticeSession(sessionAccount)) {
            visibility.stickPanelVisible = false;
            visibility.msgNotifyVisible = false;
            visibility.searchVisible = false;
        }else if(AppAideHelper.isAppAide(sessionAccount)) {
            visibility.clearVisible = false;
        } else if (SpecialContactMessageHelper.isSpecialContact(sessionAccount)
                || SpecialContactMessageFetcher.isSpecialUid(sessionAccount)
                || SpecialSessionUtil.isSpecialType(sessionAccount)) {
            visibility.clearVisible = false;
            visibility.searchVisible = false;
        }

        applyVisibility(visibility);
    }

    private void applyVisibility(SessionVisibility visibility) {

        // Hidden views get no click or change listeners below, so they stay inert.
        clearRecordView.setVisibility(visibility.clearVisible ? View.VISIBLE : View.GONE);
        stickPanel.setVisibility(visibility.stickPanelVisible ? View.VISIBLE : View.GONE);
        msgNotifyPanel.setVisibility(visibility.msgNotifyVisible ? View.VISIBLE : View.GONE);
        searchMessageView.setVisibility(visibility.searchVisible ? View.VISIBLE : View.GONE);

        if (visibility.msgNotifyVisible) {
        	  // The switch is set from the stored preference before its listener is attached, so
        	  // this initial setChecked cannot send a write back to the server.
        	  boolean notifyForNewMsg = NIMClient.getService(FriendService.class).isNeedMessageNotify(sessionAccount);
              userProfileToggle.setChecked(notifyForNewMsg);
              userProfileToggle.setOnChangedListener(switchListener); 
        }

        if (visibility.searchVisible) {
            searchMessageView.setOnClickListener(this);
        }

        if (visibility.clearVisible) {
            clearRecordView.setOnClickListener(this);
        }

        if (visibility.stickPanelVisible) {
            // sticky top
            RecentSessionManager.getInstance().bindSwitch(sessionAccount, SessionTypeEnum.P2P, stickSessionToggle);
        }
    }
    private SwitchButton.OnChangeListener switchListener = new SwitchButton.OnChangeListener() {
        @Override
        public void OnChanged(View v, final boolean checkState) {
            // 写入设置
        	  if (!NetworkUtils2.isNetworkAvailable(SpecialSessionSettingActivity.this)) {
                  ToastUtils.showToast(SpecialSessionSettingActivity.this, getString(R.string.network_is_not_available));
                  userProfileToggle.setChecked(!checkState);
                  return;
              }
        	 NIMClient.getService(FriendService.class).setMessageNotify(sessionAccount, checkState)
                     .setCallback(new RequestCallback<Void>() {
                         @Override
                         public void onSuccess(Void param) {
                         }

                         @Override
                         public void onFailed(int code) {
                             // Code 408 is reported as the network-unavailable message; any other
                             // code is shown raw.
                             if (code == 408) {
                                 ToastUtils.showToast(SpecialSessionSettingActivity.this, R.string.network_is_not_available);
                             } else {
                                 ToastUtils.showToast(SpecialSessionSettingActivity.this, "on failed:" + code);
                             }
                             // On any reported failure the switch reverts to its previous state.
                             // onException reverts it as well.
                             userProfileToggle.setChecked(!checkState);
                         }

                         @Override
                         public void onException(Throwable exception) {
                             ToastUtils.showToast(SpecialSessionSettingActivity.this, "on exception:" + exception);
                             userProfileToggle.setChecked(!checkState);
                         }
                     });
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_message_content:
                // The app aide has its own search screen, and notifyUI is posted before opening
                // it; either way this settings screen finishes after starting the search.
                if (AppAideHelper.isAppAide(sessionAccount)) {
                    notifyUI(3000, 3003, null);
                    AppAideSearchMessageActivity.start(this);
                } else {
                    SearchMessageActivity.start(this, sessionAccount, SessionTypeEnum.P2P);
                }
                finish();
                break;
            case R.id.clear_message_record:
                // History is cleared only from doOkAction; cancelling leaves it untouched.
                ConfirmDialog.create(this, null, AppState.getStringRes(R.string.auto_gen_stringid262), true, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void doOkAction() {
                        SessionLauncher.clearChatHistory(sessionAccount, SessionTypeEnum.P2P);
                        ToastUtils.showToast(getContext(), AppState.getStringRes(R.string.clear_session_history_success));
                    }

                    @Override
                    public void doCancelAction() {
                    }
                }).show();
                break;
            default:
                break;
        }
    }

    /**
     * Every panel starts visible; initViews only switches off the ones that do not apply to the
     * account.
     */
    class SessionVisibility {
        boolean stickPanelVisible = true;
        boolean msgNotifyVisible = true;
        boolean searchVisible = true;
        boolean clearVisible = true;
    }
}
