/*
 * Settings page for a one-to-one chat with the account passed as EXTRA_ACCOUNT. initViews fills in
 * the contact's avatar and name, a create-group entry, a message-notify switch, a pin-to-top
 * switch, and entries for message search, clearing history and sending a complaint. The notify
 * switch shows the new state first and is set back whenever the network is down or the
 * FriendService call fails. A remote event with action 7017 reloads the displayed name from
 * ContactsDataCache.
 */
package im.yixin.b.qiye.module.session.activity;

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
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.common.ui.views.widget.SwitchButton;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.qiye.module.recent.RecentSessionManager;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.settings.activity.CreateFeedbackActivity;
import im.yixin.qiye.R;

/**
 * 点对点聊天设置界面
 */
public class MessageInfoActivity extends TActionBarActivity implements View.OnClickListener {
    /**
     * Read once in onCreate and used by every action on the page; it is null if the extra was not
     * supplied.
     */
    private String accountId;

    private View searchView;
    private View clearRecordView;
    private SwitchButton notifySwitch;
    private SwitchButton stickTopSwitch;

    public static void start(Context context, String accountId) {
        Intent intent = new Intent();
        intent.setClass(context, MessageInfoActivity.class);
        intent.putExtra("EXTRA_ACCOUNT", accountId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_info_activity);
        installToolbar(R.drawable.arrow_white);
        // Must be set before initViews, which loads the avatar, name and switch state for this
        // account.
        accountId = getIntent().getStringExtra("EXTRA_ACCOUNT");
        initViews();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote == null) {
            return;
        }
        // Only action 7017 is handled; it re-reads the contact name so that a change shows without
        // reopening the page.
        if (remote.getAction() == 7017) {

            TextView contactName = findViewById(R.id.user_layout).findViewById(R.id.textViewName);
            if (contactName != null) {
                contactName.setText(ContactsDataCache.getInstance().getContactName(accountId));
            }
        }
    }


    /**
     * The user row and the create-team row share one item layout, so each child view is looked up
     * inside its own container id.
     */
    private void initViews() {
        HeadImageView userHeaderView = findViewById(R.id.user_layout).findViewById(R.id.imageViewHeader);
        TextView contactName = findViewById(R.id.user_layout).findViewById(R.id.textViewName);
        userHeaderView.loadAvatar(accountId);
        contactName.setText(ContactsDataCache.getInstance().getContactName(accountId));
        userHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileCardActivity.start(MessageInfoActivity.this, accountId);
            }
        });


        TextView createTeamName = (TextView) this.findViewById(R.id.create_team_layout).findViewById(
                R.id.textViewName);
        createTeamName.setText(R.string.create_normal_team);

        HeadImageView imageCreateTeam = (HeadImageView) findViewById(R.id.create_team_layout).findViewById(
                R.id.imageViewHeader);
        imageCreateTeam.setBackgroundResource(R.drawable.member_add);
        imageCreateTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTeamSelector();
            }
        });

        TextView teamTitle = findViewById(R.id.user_profile_title);
        teamTitle.setText(R.string.team_notification_config);

        notifySwitch = findViewById(R.id.user_profile_toggle);
        // Loading the stored state before attaching the listener keeps that load away from the
        // listener and the server call it makes.
        refreshNotifySwitch();
        notifySwitch.setOnChangedListener(notifyChangedListener);

        searchView = findViewById(R.id.search_message_content);
        searchView.setOnClickListener(this);

        clearRecordView = findViewById(R.id.clear_message_record);
        clearRecordView.setOnClickListener(this);

        stickTopSwitch = (SwitchButton) findViewById(R.id.stick_session_top);
        // The pin switch is handed to RecentSessionManager with this account and the P2P type;
        // this page attaches no listener of its own to it.
        RecentSessionManager.getInstance().bindSwitch(accountId, SessionTypeEnum.P2P, stickTopSwitch);

        findViewById(R.id.complaint_panel).setOnClickListener(v -> onComplaintClick(v));
    }

    private void onComplaintClick(View v) {
        CreateFeedbackActivity.startWithFeedbackType(this);
    }

    /**
     * 选人，然后创建群聊
     */
    private void openTeamSelector() {
        // Opens a member selector seeded with this account, using request code 1003.
        SelectorFactory.launch(this, SelectorFactory
                .createAvchatSelector(accountId), 1003);
    }

    /**
     * Reads the SDK's stored notify flag for this account.
     */
    private void refreshNotifySwitch() {
        boolean needNotify = NIMClient.getService(FriendService.class).isNeedMessageNotify(accountId);
        notifySwitch.setChecked(needNotify);
    }


    /**
     * Runs after the switch already shows checkState, so every failure path sets it back to
     * !checkState. For example, turning it on while offline shows a toast and flips the switch
     * back to off without calling the server.
     */
    private SwitchButton.OnChangeListener notifyChangedListener = new SwitchButton.OnChangeListener() {
        @Override
        public void OnChanged(View v, final boolean checkState) {
            if (!NetworkUtils2.isNetworkAvailable(MessageInfoActivity.this)) {
                ToastUtils.showToast(MessageInfoActivity.this, MessageInfoActivity.this.getString(R.string.network_is_not_available));
                notifySwitch.setChecked(!checkState);
                return;
            }
            NIMClient.getService(FriendService.class).setMessageNotify(accountId, checkState).setCallback(
                    new RequestCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            onSetNotifySuccess((Void) o);
                        }

                        @Override
                        public void onFailed(int i) {
                            // Error code 408 gets the network-unavailable message; any other code
                            // is shown as raw text.
                            if (i == 408) {
                                ToastUtils.showToast(MessageInfoActivity.this, R.string.network_is_not_available);
                            } else {
                                ToastUtils.showToast(MessageInfoActivity.this, "on failed:" + i);
                            }
                            notifySwitch.setChecked(!checkState);
                        }

                        @Override
                        public void onException(Throwable throwable) {
                            ToastUtils.showToast(MessageInfoActivity.this, "on exception:" + throwable);
                            notifySwitch.setChecked(!checkState);
                        }

                        // Nothing happens on success, because the switch already shows the new
                        // state.
                        public void onSetNotifySuccess(Void param) {
                        }
                    });
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_message_content:
                // This settings page closes once the search page is opened.
                SearchMessageActivity.start(this, accountId, SessionTypeEnum.P2P);
                finish();
                break;
            case R.id.clear_message_record:
                ConfirmDialog.createConfirmDialog(this, null,  AppState.getStringRes(R.string.auto_gen_stringid262),
                         true, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void doOkAction() {
                        // 清空聊天记录
                        SessionLauncher.clearChatHistory(accountId, SessionTypeEnum.P2P);
                        ToastUtils.showToast(getContext(),  AppState.getStringRes(R.string.clear_session_history_success));
                        RemoteUtils.sendRemote(3000, 3041);
                    }

                    @Override
                    public void doCancelAction() {
                    }
                }).show();
                break;
        }
    }
}
