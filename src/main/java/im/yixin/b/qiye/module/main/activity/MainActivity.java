/*
 * Hosts the app's main screen. On create it sends a logged-out user to the login page; otherwise
 * it builds the home fragment, applies any tab or notification session from the intent, waits for
 * login data sync behind a progress dialog and asks for the protocol version. Later results arrive
 * through onReceiveRemote, which routes the protocol-version result to an agreement dialog and the
 * upgrade-check result started in onStart to UpgradeManager. It also routes meeting events to a
 * bound FloatViewService, whose binding is held in serviceConnection and released when no meeting
 * runs or in onDestroy. Boss mode lays a BossFragment over the home container and is stored in
 * AccountPrefs.
 */
package im.yixin.b.qiye.module.main.activity;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.tracking.Analytics;
import im.yixin.b.qiye.common.tracking.Events;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.PermissionUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.app.qiye.common.ui.activity.ActivityTracker;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.AgreementDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialog;
import im.yixin.b.qiye.common.ui.views.dialog.WebAlertDialog;
import im.yixin.app.qiye.common.upgrate.AppUpgrateReceiver;
import im.yixin.b.qiye.common.unlock.UnlockSettings;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.audiovideo.AVChatSender;
import im.yixin.b.qiye.module.login.session.LoginHelper;
import im.yixin.b.qiye.module.login.session.LoginSyncManager;
import im.yixin.b.qiye.module.main.boss.fragment.BossFragment;
import im.yixin.b.qiye.module.main.fragment.HomeFragment;
import im.yixin.qiye.module.me.UserFlags;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.qiye.module.session.helper.SpecialContactMessageFetcher;
import im.yixin.qiye.module.session.helper.SpecialContactMessageHelper;
import im.yixin.b.qiye.module.telemeeting.TelCreateNowActivity;
import im.yixin.b.qiye.module.telemeeting.TelNowActivity;
import im.yixin.b.qiye.module.telemeeting.config.TelConfigManager;
import im.yixin.b.qiye.module.telemeeting.service.FloatViewService;
import im.yixin.b.qiye.module.upgrade.UpgradeManager;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.ProtocolVersionResp;
import im.yixin.b.qiye.network.http.trans.GetUserInfoTrans;
import im.yixin.b.qiye.network.http.trans.QueryProtocolVersionTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.b.qiye.nim.NimLoginSyncDataStatusObserver;
import im.yixin.b.qiye.nim.fnpush.msg.NowTelStateChangeMsg;
import im.yixin.b.qiye.nim.trans.NimTrans;
import im.yixin.qiye.R;

import java.lang.reflect.Method;
import java.util.List;

public class MainActivity extends TActionBarActivity {

    /**
     * Sets the upgrade-check delay in onStart: it is true only until the first onStart, so the
     * first check waits 1000 ms and every later one waits 500 ms.
     */
    private boolean firstStart = true;

    /**
     * Non-null only while a bind to FloatViewService is pending or live. It is cleared on
     * disconnect, in the no-meeting branch of action 2090 and in onDestroy, so this class unbinds
     * each binding only once.
     */
    protected ServiceConnection serviceConnection;

    private HomeFragment homeFragment;

    private ProgressDialog loadingDialog;

    private View rootView;

    private UpgradeManager upgradeManager;
    /**
     * The request returned by the last upgrade check. Action 2016 results are processed only when
     * their transaction matches this one.
     */
    private HttpTrans upgradeTrans;

    /**
     * Set when the bound service connects and null before that, so a float request without it
     * binds the service first.
     */
    private FloatViewService floatViewService;

    private Dialog unlockDialog;

    /**
     * Runs the delayed upgrade check; onDestroy removes all of its pending callbacks.
     */
    private Handler handler = new Handler();

    public static void start(Context context) {
        start(context, null);
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP reuses an existing instance, so extras reach onNewIntent
     * instead of a fresh onCreate. Null extras start the screen plainly.
     */
    public static void start(Context context, Intent extras) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    /**
     * The Intent here only carries the index as extras; handleIntent reads it back as the tab to
     * select.
     */
    public static void startWithAppSwitch(Context context, int index) {
        Intent intent = new Intent();
        intent.putExtra("APP_SWITCH", index);
        MainActivity.start(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUpgrateReceiver.upgradeIfNeeded(this);

        // -1 means no pending logout. Any other value is passed to the login page, and this
        // activity finishes before any view is set up.
        int logoutType = AccountPrefs.getLogoutType();
        if (-1 != logoutType) {
            LoginHelper.toLoginPage(logoutType);
            finish();
            return;
        }

        setContentView(R.layout.activity_main_tab);
        // The home fragment must exist before handleIntent, which hands it the "APP_SWITCH" tab.
        initViews();
        handleIntent();

        // Sync checking is skipped offline, so without a network neither the syncing dialog nor
        // the launch timer starts.
        if (NetworkUtils2.isNetworkAvailable(this)) {
            checkSyncData();
        }

        SpecialContactMessageFetcher.getInstance().fetchMessages(false);
        if (AccountPrefs.isGetBizNews()) {
            SpecialContactMessageHelper.getInstance().fetchSpecialContactMessage();
        }

        upgradeManager = UpgradeManager.getInstance();
        // The returned dialog is kept so onDestroy can dismiss it if it is still showing.
        unlockDialog = UnlockSettings.getInstance().showSetupDialog(this);

        // The result is not returned here; it is handled when a remote with action 2180 carries a
        // QueryProtocolVersionTrans.
        queryProtocolVersion();
    }

    private void queryProtocolVersion() {
        FNHttpClient.queryProtocolVersion();
    }

    /**
     * Shows the agreement dialog only when the response has a non-zero id, non-empty content and a
     * version above the one stored in AccountPrefs. For example, with 3 stored, a response of 3
     * shows nothing and a response of 4 shows the dialog. A payload of any other type is ignored.
     */
    private void onProtocolVersionResult(QueryProtocolVersionTrans trans) {
        if (trans == null) {
            return;
        }
        if (!trans.isSuccess()) {
            Logger.info("query protocol version error!");
            return;
        }
        Object obj = trans.getResData();
        if (obj instanceof ProtocolVersionResp) {
            ProtocolVersionResp resp = (ProtocolVersionResp) obj;
            if (resp.getId() == 0) {
                // no data
                return;
            }
            if (TextUtils.isEmpty(resp.getContent())) {
                // content is empty
                return;
            }
            if (resp.getVersion() <= AccountPrefs.getProtocolVersion()) {
                // version already shown
                return;
            }
            showProtocolDialog(resp.getContent(), resp.getVersion());
        }
    }

    /**
     * Nothing is shown while AgreementDialog.hasShown is set. Agreeing stores the version so it is
     * not offered again; refusing logs out with type 10. The dialog is not cancelable, so back
     * cannot skip the choice.
     */
    private void showProtocolDialog(String html, final int version) {
        if (AgreementDialog.hasShown) {
            return;
        }

        final WebAlertDialog dialog = new WebAlertDialog(this, html);
        dialog.setDialogTitle(AppState.getStringRes(R.string.policy_title))
                .setPositiveText(AppState.getStringRes(R.string.bind_mobile_dialog_audio_ok))
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AccountPrefs.setProtocolVersion(version);
                        Logger.info("update protocol version to " + version);
                        dialog.dismiss();
                    }
                })
                .setNegativeText(AppState.getStringRes(R.string.no_agree))
                .setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        LoginHelper.logout(10);
                    }
                }).setCancelable(false);
        dialog.show();
    }

    /**
     * Launch-time tracking starts here and ends in onSyncDataDone. The observer fires once the
     * login sync data completes. waitForLoginSync returns true when data is already synced, which
     * finishes at once; false means its callback will finish later. In both false cases the
     * syncing dialog stays up until then.
     */
    private void checkSyncData() {
        Logger.i("login_sync", "main activity check sync data");
        Analytics.startTimer(Events.EventType.GetAppLaunchTime);
        if (!NimLoginSyncDataStatusObserver.getInstance().observeSyncDataCompletedEvent(new Observer<Void>() {
            @Override
            public void onEvent(Void v) {
                // This path and the one below both end in onSyncDataDone, either right away or
                // from the callback, which closes the syncing dialog.
                if (LoginSyncManager.getInstance().waitForLoginSync(new LoginSyncManager.LoginSyncCallback() {
                    @Override
                    public void onResult(boolean timeout) {
                        onSyncDataDone();
                    }
                })) {
                    onSyncDataDone();
                }
            }
        })) {
            showSyncingDialog();
        } else if (!LoginSyncManager.getInstance().waitForLoginSync(new LoginSyncManager.LoginSyncCallback() {
            @Override
            public void onResult(boolean timeout) {
                onSyncDataDone();
            }
        })) {
            showSyncingDialog();
        } else {
            onSyncDataDone();
        }
    }

    /**
     * The dialog is stored so onDestroy can dismiss it if the activity is destroyed before sync
     * finishes.
     */
    private void showSyncingDialog() {
        loadingDialog = LoadingDialog.showProgressDialog(this, getString(R.string.prepare_data));
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Closes the dialog through LoadingDialog's static helper, drops the local reference and ends
     * the launch-time event begun in checkSyncData.
     */
    private void onSyncDataDone() {
        LoadingDialog.dismissProgressDialog();
        loadingDialog = null;
        Analytics.trackEvent2(Events.EventType.GetAppLaunchTime, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check runs after the delay, and its transaction is stored so the matching 2016
        // result can be recognized.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                upgradeTrans = upgradeManager.checkUpgrad(getContext());
            }
        }, firstStart ? 1000L : 500L);
        firstStart = false;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards every permission result to PermissionUtils; no request code is handled here.
        PermissionUtils.onRequestPermissionsResult(getContext(), requestCode, permissions, grantResults);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Actions without a case here have no effect.
        switch(remote.getAction()) {
        case 3042: {
            // The payload is the meeting id passed on to showFloatWindow.
            long nowId = (Long) remote.getPayload();
            Logger.debug("telmeeting", "ui show float window ");
            showFloatWindow(nowId);
            break;
        }
            case 7025:
            case 3023: {
                // 会议结束
                Logger.debug("telmeeting", "tel meeting end");
                // The user's meeting config is requested again for both of these actions.
                TelConfigManager.getInstance().reqMyConfig();
            }
            break;
            case 7026: {
                Logger.debug("telmeeting", "tel meeting started");
                // While AppState.isVibrateEnabled is true, the handler returns before any meeting
                // screen opens.
                if (AppState.isVibrateEnabled()) {
                    return;
                }
                NowTelStateChangeMsg msg = (NowTelStateChangeMsg) ((NimTrans) remote.getPayload()).getResData();
                boolean creating = false;
                // If any tracked activity is a TelCreateNowActivity, TelNowActivity is not
                // started.
                for (Activity activity : ActivityTracker.getInstance().getActivities()) {
                    if (activity instanceof TelCreateNowActivity) {
                        creating = true;
                        break;
                    }
                }
                if (!creating) {
                    TelNowActivity.start(this, msg.getData().getNowId(), msg.getData().getCallId(), null);
                }
            }
            break;
            case 2090: {
                // While a meeting runs, the float window is shown for its id. Otherwise the
                // meeting is marked ended, the float closed and the service unbound, and both
                // fields are cleared so a later showFloatWindow binds again.
                if (TelConfigManager.getInstance().hasNowRunning()) {
                    Logger.debug("telmeeting", "tel meeting running , start float window");
                    showFloatWindow(TelConfigManager.getInstance().getTelMyResInfo().getNowId());
                } else {
                    TelConfigManager.getInstance().setTelEnd();
                    if (floatViewService != null) {
                        floatViewService.doClose();
                        floatViewService = null;
                    }
                    if (serviceConnection != null) {
                        unbindService(serviceConnection);
                        serviceConnection = null;
                    }
                }
            }
            break;
            case 3024:
                Logger.debug("telmeeting", "enter background");
                // Only hides the float; the service stays bound.
                if (floatViewService != null) {
                    Logger.debug("telmeeting", "hide float window");
                    floatViewService.hideFloat();
                }
                break;
            case 3025:  //进入前台
                Logger.debug("telmeeting", "enter foreground");
                // The config is re-requested only while AppState.isSoundEnabled is true.
                if (AppState.isSoundEnabled()) {
                    TelConfigManager.getInstance().reqMyConfig();
                }
                break;
            case 2180:
                if (remote.getPayload() instanceof QueryProtocolVersionTrans) {
                    onProtocolVersionResult((QueryProtocolVersionTrans) remote.getPayload());
                }
                break;
            case 2016:
                // Results of other upgrade requests are ignored by comparing with upgradeTrans.
                HttpTrans trans = (HttpTrans) remote.getPayload();
                if (trans.same(upgradeTrans)) {
                    if (upgradeManager != null) {
                        upgradeManager.processUpgrade(getContext(), remote, true);
                    }
                }
                break;
            case 3008:
                // Only a Boolean payload switches the mode; any other payload is ignored.
                if (remote.getPayload() instanceof Boolean) {
                    switchBossMode((Boolean) remote.getPayload());
                }
                break;
            case 2009:
                // After a successful fetch of the user's own info, boss mode is turned off when
                // UserFlags.isFlag1Enabled is false. notifyUI is then sent with action 3008 and
                // false, the same action whose case here calls switchBossMode.
                if (GetUserInfoTrans.isGetMyInfoSuccess(remote)) {
                    if (AccountPrefs.isBossMode() && !UserFlags.isFlag1Enabled()) {
                        AccountPrefs.setBossMode(false);
                        notifyUI(3000, 3008, false);
                    }
                }
                break;
        }
    }

    /**
     * Does nothing while AppState.isVibrateEnabled is true. If the service is already bound, the
     * float is tried at once; otherwise a bind starts and onServiceConnected calls tryShowFloat
     * with the same nowId, which is also put in the intent as arg_now_id.
     */
    private void showFloatWindow(final long nowId) {
        if (AppState.isVibrateEnabled()) {
            return;
        }
        if (floatViewService != null) {
            tryShowFloat(nowId);
        } else {
            Intent intent = new Intent(this, FloatViewService.class);
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    floatViewService = ((FloatViewService.FloatViewServiceBinder) iBinder).getService();
                    tryShowFloat(nowId);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    // Clearing both fields makes the next request bind again instead of using a
                    // dead service.
                    floatViewService = null;
                    serviceConnection = null;
                }
            };
            intent.putExtra("arg_now_id", nowId);
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Has three branches. If VersionUtils.checkOpPermission(context, 81) fails and no kickout
     * alert or kicked-out state is recorded, an alert is shown once, with the shown flag set
     * first, and its button opens the op settings. Else, if overlay permission holds and the
     * service is bound, the float is shown and true is returned. Else a prompt to grant the
     * permission appears; every path except the shown float returns false.
     */
    protected boolean tryShowFloat(final long nowId) {
        final Context context = getContext();
        if (!AVChatSender.isKickoutShown() && !AccountPrefs.isKickedOut() && !VersionUtils.checkOpPermission(context, 81)) {
            AVChatSender.setKickoutShown(true);
            final Activity activity = ActivityTracker.getInstance().getLastActivity();
            ConfirmDialog.showAlert(activity,
                    AppState.getStringRes(R.string.login_kickout_title),
                    AppState.getFormattedString(R.string.auto_gen_stringid137, context.getString(R.string.app_name)),
                    AppState.getStringRes(R.string.iknow), false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!VersionUtils.checkOpPermission(getContext(), 81)) {
                                VersionUtils.openOpSettings(activity, 81);
                            }
                        }
                    });
        } else if (checkFloatPermission(context)) {
            if (floatViewService != null) {
                floatViewService.showFloat(nowId);
                return true;
            }
        } else {
            final Activity activity = ActivityTracker.getInstance().getLastActivity();
            ConfirmDialog.create(activity,
                    "",
                    AppState.getStringRes(R.string.auto_gen_stringid138),
                    AppState.getStringRes(R.string.permission_grant),
                    AppState.getStringRes(R.string.cancel), false,
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void doOkAction() {
                            // If the permission is already granted nothing happens; if not,
                            // opening the settings ends the action, and the toast appears only
                            // when the settings cannot be opened.
                            boolean hasPermission = VersionUtils.checkOpPermission(activity, 81);
                            if (!hasPermission) {
                                if (VersionUtils.openOpSettings(activity, 81)) {
                                    return;
                                }
                            } else {
                                return;
                            }
                            ToastUtils.showToast(getContext(), AppState.getFormattedString(
                                    R.string.auto_gen_stringid139, getContext().getString(R.string.app_name)));
                        }

                        @Override
                        public void doCancelAction() {

                        }
                    }).show();
        }

        return false;
    }

    /**
     * On Android M and later, canDrawOverlays decides. From KitKat up to M, AppOpsManager.checkOp
     * is called by reflection and only MODE_ALLOWED counts. Below KitKat the result stays true,
     * and any reflection failure is logged and treated as denied.
     */
    private boolean checkFloatPermission(Context context) {
        boolean result = true;
        if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.M)) {
            result = Settings.canDrawOverlays(context);
        } else if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            try {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                @SuppressWarnings("JavaReflectionMemberAccess")
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                // 24: system alert window op
                result = ((Integer) method.invoke(manager, 24, Binder.getCallingUid(), context.getPackageName())) == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                Logger.error("MainActivity", "check float permission failed:" + e.getMessage());
                result = false;
            }
        }
        return result;
    }

    @Override
    protected boolean displayHomeAsUpEnabled() {
        return false;
    }

    /**
     * rootView must be set before restoreBossMode, because switchBossMode sets its background.
     */
    private void initViews() {
        rootView = findView(R.id.root);

        initHomeFragment();
        restoreBossMode();
    }

    private void restoreBossMode() {
        // The enforce flag applies once: it is cleared and normal mode is applied. Without it, the
        // saved boss mode is reapplied.
        if (AccountPrefs.isEnforceNormalMode()) {
            // 强制切换到普通模式
            AccountPrefs.setEnforceNormalMode(false);
            switchBossMode(false);
        } else {
            switchBossMode(AccountPrefs.isBossMode());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes handleIntent read the new intent instead of the one that created the
        // activity.
        setIntent(intent);
        handleIntent();
    }

    @Override
    public void onBackPressed() {
        // Once the home fragment exists, back moves the task to the background instead of
        // finishing the activity.
        if (homeFragment != null) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle after super drops the saved fragment state, so a recreated activity
        // builds its fragments again instead of restoring them.
        outState.clear();
    }

    @Override
    protected void onDestroy() {
        // Releases whatever the activity may still hold: the sync dialog, pending upgrade-check
        // callbacks, the float service binding and the unlock setup dialog.
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        handler.removeCallbacksAndMessages(null);
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        if (unlockDialog != null && unlockDialog.isShowing()) {
            unlockDialog.dismiss();
            unlockDialog = null;
        }
    }

    private void handleIntent() {
        Intent intent = getIntent();
        // An APP_SWITCH tab index takes priority, and a notification message is read only when no
        // index is present. P2P and Team messages open their session; other session types do
        // nothing.
        if (intent.hasExtra("APP_SWITCH")) {
            int position = intent.getIntExtra("APP_SWITCH", 0);
            switchTab(position);
        } else if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
            IMMessage message = (IMMessage) getIntent().getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            switch (message.getSessionType()) {
                case P2P:
                    SessionLauncher.openSession(this, message.getSessionId());
                    break;
                case Team:
                    SessionLauncher.openTeamSession(this, message.getSessionId(), null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 切换老板模式
     *
     * @param isBossMode
     */
    private void switchBossMode(boolean isBossMode) {
        // Saves the mode, then adds the boss fragment (reusing one already in container_boss) or
        // removes it. In boss mode the home container becomes INVISIBLE, keeping its layout, and
        // the root background changes with the mode.
        AccountPrefs.setBossMode(isBossMode);
        TFragment fragment = (TFragment) getSupportFragmentManager().findFragmentById(R.id.container_boss);
        if (isBossMode) {
            // boss模式
            if (fragment == null) {
                fragment = new BossFragment();
            }
            addFragment(fragment);
        } else {
            // 普通模式
            if (fragment != null) {
                removeFragment(fragment);
            }
        }
        findView(R.id.container_home).setVisibility(isBossMode ? View.INVISIBLE : View.VISIBLE);
        rootView.setBackgroundResource(isBossMode ? R.drawable.bg_boss : R.color.fn_green);
    }

    private void initHomeFragment() {
        // The guard keeps repeated calls or a destroyed activity from ever creating a second
        // HomeFragment.
        if (homeFragment != null || isDestroyedCompatible()) {
            return;
        }

        homeFragment = new HomeFragment();
        switchFragmentContent(homeFragment);
    }

    private void switchTab(int position) {
        // A tab switch is dropped while no home fragment exists.
        if (homeFragment != null) {
            homeFragment.setCurrentTab(position, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 将结果分发给已添加的fragment
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }


    /**
     * The overlay permission was granted from the float window prompt: the float window of the
     * bound meeting service is shown now.
     */
    public void onOverlayPermissionGranted() {
        if (floatViewService != null) {
            showFloatView();
        }
    }

    /**
     * 展示会议悬浮框
     */
    public void showFloatView() {
        // Without meeting info from TelConfigManager, the float is shown with no id.
        // floatViewService must be non-null before this call, as onOverlayPermissionGranted
        // checks.
        if (TelConfigManager.getInstance().getTelMyResInfo() != null) {
            floatViewService.showFloat(TelConfigManager.getInstance().getTelMyResInfo().getNowId());
        } else {
            floatViewService.showFloat();
        }
    }
}
