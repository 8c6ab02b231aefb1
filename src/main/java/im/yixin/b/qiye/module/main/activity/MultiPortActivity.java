/*
 * Shows one other signed-in client of the account, passed as a serialized OnlineClient under
 * EXTRA_DATA, and lets the user log it out or toggle the multiport push setting. onCreate binds
 * the views before reading the client, then sets the description and logout texts by the client's
 * type. The switch sends its new state to the NIM SettingsService and reverts itself on failure,
 * and a successful kick finishes the screen.
 */
package im.yixin.b.qiye.module.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.settings.SettingsService;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.widget.SwitchButton;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.nim.NotificationConfigHelper;
import im.yixin.qiye.R;

public class MultiPortActivity extends TActionBarActivity {

    private OnlineClient onlineClient;

    private View logoutView;

    private TextView descText;

    private SwitchButton notifySwitch;

    private TextView killOtherPortText;

    /**
     * With a null client no extra is added; the texts then keep their layout defaults and logout
     * does nothing.
     */
    public static void start(Context context, OnlineClient extra) {
        Intent intent = new Intent();
        intent.setClass(context, MultiPortActivity.class);
        if (extra != null) {
            intent.putExtra("EXTRA_DATA", extra);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multiport);
        installToolbar();
        // Views must be bound before updateDescription, which writes to descText and
        // killOtherPortText.
        initViews();
        loadClientFromIntent();
        updateDescription();
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadClientFromIntent() {
        onlineClient = (OnlineClient) getIntent().getSerializableExtra("EXTRA_DATA");
    }

    private void updateDescription() {
        if (onlineClient == null) {
            return;
        }
        // Types 4 and 16 set both texts, while 1 and 2 set only the description and keep the
        // layout's logout text. Any other type leaves both unchanged.
        switch (onlineClient.getClientType()) {
            case 4:
                descText.setText(R.string.computer_version_show);
                killOtherPortText.setText(R.string.pc_logout);
                break;
            case 16:
                descText.setText(R.string.web_version_show);
                killOtherPortText.setText(R.string.web_logout);
                break;
            case 1:
            case 2:
                descText.setText(R.string.mobile_version);
                break;
            default:
                break;
        }
    }

    private void initViews() {
        logoutView = findViewById(R.id.multiport_loginout);
        descText = (TextView) findViewById(R.id.multiport_desc_text);
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kickOtherClient();
            }
        });
        notifySwitch = (SwitchButton) findViewById(R.id.mobile_notify_switch);
        killOtherPortText = (TextView) findViewById(R.id.kill_other_port);
        initNotifySwitch();
    }

    private void initNotifySwitch() {
        if (notifySwitch == null) {
            return;
        }

        notifySwitch.setOnChangedListener(new SwitchButton.OnChangeListener() {

            @Override
            public void OnChanged(View v, final boolean checkState) {
                // The config is sent as the inverse of the switch state, so checked sends false.
                // On success notifyUI sends action 10017; on failure or exception a toast appears
                // and the switch is set back to the opposite of the attempted state.
                NIMClient.getService(SettingsService.class).updateMultiportPushConfig(!checkState).setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        MultiPortActivity.this.notifyUI(10000, 10017, null);
                    }

                    @Override
                    public void onFailed(int i) {
                        ToastUtils.showToast(getContext(), AppState.getStringRes(R.string.auto_gen_stringid207));
                        notifySwitch.setChecked(!checkState);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        ToastUtils.showToast(getContext(), AppState.getStringRes(R.string.auto_gen_stringid207));
                        notifySwitch.setChecked(!checkState);
                    }
                });
            }
        });
        boolean isMultPushOpen = NotificationConfigHelper.isMultiplyPushOpen();
        notifySwitch.setChecked(isMultPushOpen);
    }

    private void kickOtherClient() {
        if (onlineClient == null) {
            return;
        }

        // Offline, a toast is shown and no request is sent.
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, R.string.net_broken2);
            return;
        }

        // The failure callbacks are empty, so a failed kick leaves the screen open with no
        // message.
        NIMClient.getService(AuthService.class).kickOtherClient(onlineClient).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                finish();
            }

            @Override
            public void onFailed(int i) {

            }

            @Override
            public void onException(Throwable throwable) {

            }
        });
    }
}
