/*
 * Session settings screen whose visible rows and handlers depend on which account was passed in.
 * The account can be the signed-in user's own account, the system notice session id, or the fixed
 * ids "1", "5" and "7"; any other account gets no visibility changes or handlers. The notification
 * switch sends its new state to FriendService and flips back when the change cannot be made. The
 * clear-record row opens a confirm dialog, and the search row opens a search screen and closes
 * this one. Stick-to-top handling is delegated to RecentSessionHelper in every branch except the
 * system notice one.
 */
package im.yixin.b.qiye.module.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.CommonDialog;
import im.yixin.b.qiye.common.ui.views.widget.SwitchButton;
import im.yixin.b.qiye.module.recent.RecentSessionHelper;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

/**
 * 应用小助手信息
 */
public class SimpleInfoSettingActivity extends TActionBarActivity implements View.OnClickListener {
    private SwitchButton notifySwitch, stickSwitch;
    String account;
    private View searchPanel,stickPanel,clearRecordPanel,msgNotifyPanel;
    private Handler handler = new Handler();

    /**
     * The account travels as the EXTRA_ACCOUNT extra, which onCreate reads back.
     */
    public static void start(Context context, String account) {
        Intent intent = new Intent();
        intent.setClass(context, SimpleInfoSettingActivity.class);
        intent.putExtra("EXTRA_ACCOUNT", account);
        context.startActivity(intent);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_appaide_info_activity);
        // The toolbar has to be set as the action bar first; otherwise the getSupportActionBar
        // calls below would have no bar to configure.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        setTitle("会话设置");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow);
        account = getIntent().getStringExtra("EXTRA_ACCOUNT");
        stickPanel = findViewById(R.id.stick_panel);
        msgNotifyPanel = findViewById(R.id.msg_notify_panel);
        notifySwitch = (SwitchButton) findViewById(R.id.user_profile_toggle);
        stickSwitch = (SwitchButton) findViewById(R.id.stick_session_top);
        searchPanel = findViewById(R.id.search_message_content);
        clearRecordPanel = findViewById(R.id.clear_message_record);
        // Own account: the switch is initialised and wired, but its panel is hidden, while clear,
        // stick and search rows are shown.
        if (TextUtils.equals(account, NimKit.getAccount())){
            clearRecordPanel.setVisibility(View.VISIBLE);
            boolean isNotice = NIMClient.getService(FriendService.class).isNeedMessageNotify(account);
            notifySwitch.setChecked(isNotice);
            notifySwitch.setOnChangedListener(notifyChangedListener);

            stickPanel.setVisibility(View.VISIBLE);
            msgNotifyPanel.setVisibility(View.GONE);
            searchPanel.setVisibility(View.VISIBLE);
            // Uses its own listener instead of this, so the own-account search opens
            // SearchMessageActivity as a P2P session rather than the search case in onClick.
            searchPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchMessageActivity.start(SimpleInfoSettingActivity.this, account, SessionTypeEnum.P2P);
                    SimpleInfoSettingActivity.this.finish();
                }
            });
            clearRecordPanel.setOnClickListener(this);
            RecentSessionHelper.Holder.INSTANCE.setupStickToggleCtrl(account, SessionTypeEnum.P2P, stickSwitch);
        }else if (TextUtils.equals("System_Notice_SessionID", account)){
            clearRecordPanel.setVisibility(View.VISIBLE);
            stickPanel.setVisibility(View.GONE);
            msgNotifyPanel.setVisibility(View.GONE);
            searchPanel.setVisibility(View.GONE);
            clearRecordPanel.setOnClickListener(this);
        }else if (TextUtils.equals(account, "1")){
            boolean isNotice = NIMClient.getService(FriendService.class).isNeedMessageNotify(account);
            notifySwitch.setChecked(isNotice);
            notifySwitch.setOnChangedListener(notifyChangedListener);
            clearRecordPanel.setVisibility(View.GONE);
            stickPanel.setVisibility(View.VISIBLE);
            msgNotifyPanel.setVisibility(View.VISIBLE);
            searchPanel.setVisibility(View.VISIBLE);
            searchPanel.setOnClickListener(this);
            RecentSessionHelper.Holder.INSTANCE.setupStickToggleCtrl(account, SessionTypeEnum.P2P, stickSwitch);
        }else if (TextUtils.equals(account, "5")){
            boolean isNotice = NIMClient.getService(FriendService.class).isNeedMessageNotify(account);
            notifySwitch.setChecked(isNotice);
            notifySwitch.setOnChangedListener(notifyChangedListener);
            clearRecordPanel.setVisibility(View.GONE);
            stickPanel.setVisibility(View.VISIBLE);
            msgNotifyPanel.setVisibility(View.VISIBLE);
            searchPanel.setVisibility(View.GONE);

            RecentSessionHelper.Holder.INSTANCE.setupStickToggleCtrl(account, SessionTypeEnum.P2P, stickSwitch);
        }else if (TextUtils.equals("7", account)) {
            boolean isNotice = NIMClient.getService(FriendService.class).isNeedMessageNotify(account);
            notifySwitch.setChecked(isNotice);
            notifySwitch.setOnChangedListener(notifyChangedListener);
            clearRecordPanel.setVisibility(View.GONE);
            stickPanel.setVisibility(View.VISIBLE);
            msgNotifyPanel.setVisibility(View.VISIBLE);
            searchPanel.setVisibility(View.GONE);
            RecentSessionHelper.Holder.INSTANCE.setupStickToggleCtrl(account, SessionTypeEnum.P2P, stickSwitch);
        }

    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }



    /**
     * checkState is the state the user just switched to; every failure path sets the switch back
     * to its opposite.
     */
    private SwitchButton.OnChangeListener notifyChangedListener = new SwitchButton.OnChangeListener() {
        @Override
        public void OnChanged(View v, final boolean checkState) {
            // Offline check comes first, so no request is sent and the switch is reverted at once.
            if (!NetworkUtils2.isNetworkAvailable(SimpleInfoSettingActivity.this)){
                ToastUtils.showToast(SimpleInfoSettingActivity.this, R.string.network_is_not_available);
                notifySwitch.setChecked(!checkState);
            }else{
                NIMClient.getService(FriendService.class).setMessageNotify(account, checkState).setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void v) {

                    }

                    @Override
                    public void onFailed(int code) {
                        // 408 is reported as the network-unavailable message; any other code is
                        // shown raw in the toast.
                        if (code == 408){

                            ToastUtils.showToast(SimpleInfoSettingActivity.this,  R.string.network_is_not_available);
                        }else{
                            ToastUtils.showToast(SimpleInfoSettingActivity.this,  "on failed:" + code);
                        }
                        notifySwitch.setChecked(!checkState);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        ToastUtils.showToast(SimpleInfoSettingActivity.this,  R.string.network_is_not_available);
                        notifySwitch.setChecked(!checkState);
                    }
                });
            }

        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Reached only for account "1", the one branch that registers this as the search row's
            // listener.
            case R.id.search_message_content:

                // Runs before the search screen starts and this activity finishes.
                notifyUI(3000, 3003, null);
                AppAideSearchMessageActivity.start(SimpleInfoSettingActivity.this);
                this.finish();

                break;
            case R.id.clear_message_record:
                // Only the OK action clears anything; cancel leaves the history as it is.
                CommonDialog.createOkCancelDialog(this, null, "确认清除会话记录？", true, new CommonDialog.DialogListener() {
                    @Override
                    public void doOkAction() {
                        // The account is always cleared as a P2P session, including when it is the
                        // system notice id.
                        SessionLauncher.clearChatHistory(account, SessionTypeEnum.P2P);
                    }

                    @Override
                    public void doCancelAction() {

                    }
                }).show();

                break;
        }

    }


}
