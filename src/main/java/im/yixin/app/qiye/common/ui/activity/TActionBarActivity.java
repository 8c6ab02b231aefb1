/*
 * Common base for the app's screens, adding lifecycle work that they all share. onCreate binds a
 * RemoteReceiver whose events go through _onReceive to the urge-notification view and then to the
 * subclass's onReceiveRemote, and it also registers a screen-state monitor; onDestroy unbinds the
 * receiver and unregisters the monitor. onStart brings an ongoing one-to-one or team call back to
 * the front, and onResume re-applies the up-button setting and acts on pending flags in
 * AccountPrefs. The remaining methods are helpers for the action bar, the soft keyboard, fragment
 * transactions, analytics, the overlay-permission result and the lock screen.
 */
package im.yixin.app.qiye.common.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteReceiver;
import im.yixin.b.qiye.common.media.picker.activity.PickImageActivity;
import im.yixin.b.qiye.common.tracking.Analytics;
import im.yixin.b.qiye.common.tracking.Events;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.unlock.ScreenStateMonitor;
import im.yixin.b.qiye.common.unlock.UnlockSettings;
import im.yixin.b.qiye.common.unlock.activity.UnlockActivity;
import im.yixin.qiye.common.util.ApkInstallUtils;
import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.common.util.tool.ReflectionUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.audiovideo.activity.AVChatActivity;
import im.yixin.b.qiye.module.audiovideo.floatwin.FloatWindowManager;
import im.yixin.b.qiye.module.audiovideo.teamavchat.activity.TeamAVChatActivity;
import im.yixin.b.qiye.module.login.activity.LoginActivity;
import im.yixin.b.qiye.module.login.session.LoginHelper;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.main.activity.WelcomeActivity;
import im.yixin.qiye.module.recent.RecentSessionManager;
import im.yixin.b.qiye.module.session.urge.UrgeManager;
import im.yixin.b.qiye.module.session.urge.UrgeNotificationView;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("RestrictedApi")
public abstract class TActionBarActivity extends AppCompatActivity {
    /**
     * This request code tells onActivityResult that the result comes back from the
     * overlay-permission request.
     */
    public static final int REQ_CODE_OVERLAY_PERMISSION = 0x51;
    /**
     * The field is static, so the first getHandler call creates one main-looper Handler and every
     * instance reuses it.
     */
    private static Handler handler;
    private RemoteReceiver proxy;
    /**
     * Set in onDestroy, and read by isDestroyedCompatible only on SDKs below 17.
     */
    private boolean destroyed = false;
    /**
     * True from onStop until the next onStart; exposed through isHide.
     */
    private boolean stop = false;
    /**
     * Read through displayHomeAsUpEnabled and applied to the action bar on each onResume.
     */
    private boolean isDisplayHomeAsUpEnabled = true;
    private UrgeNotificationView mUrgeController;
    private ScreenStateMonitor mDeviceScreenListener;
    /**
     * Pending download URL, consumed and cleared when onActivityResult sees request code 200 with
     * RESULT_OK.
     */
    private String requestInstallPackageUrl;

    public boolean isHide() {
        return stop;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.info("activity", "activity: " + getClass().getSimpleName() + " onCreate()");

        // Each Remote goes to _onReceive. Binding here and unbinding in onDestroy limits delivery
        // to this activity's lifetime.
        proxy = new RemoteReceiver() {
            @Override
            public void onReceive(Remote r) {
                TActionBarActivity.this._onReceive(r);
            }
        };
        proxy.bind(true);

        // lollipop: 取消ActionBar阴影
        if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setElevation(0);
            }
        }

        if (mUrgeController == null) {
            mUrgeController = UrgeNotificationView.create(this);
        }

        // Registered here and unregistered in onDestroy, so the monitor lives exactly as long as
        // the activity.
        mDeviceScreenListener = new ScreenStateMonitor(this);
        ScreenStateMonitor.ScreenStateListener deviceScreenListener = new ScreenStateMonitor.ScreenStateListener() {
            @Override
            public void onScreenOn() {
            }

            @Override
            public void onUserPresent() {
                if (ActivityTracker.getInstance().lockPending) {
                }
            }

            @Override
            public void onScreenOff() {
            }
        };
        mDeviceScreenListener.register(deviceScreenListener);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Relies on onCreate having created mUrgeController, so subclasses must call
        // super.onCreate first. The View-based setContentView overloads are not overridden, so
        // they do not show the urge view.
        mUrgeController.show();
    }

    protected void _onReceive(Remote r) {
        if (mUrgeController == null) {
            mUrgeController = UrgeNotificationView.create(this);
        }
        // The urge view handles every Remote before the subclass's onReceiveRemote sees it.
        mUrgeController.handleRemote(r);

        onReceiveRemote(r);
    }

    @Override
    protected void onStart() {
        super.onStart();
        stop = false;

        // The one-to-one call is brought forward only when it is not minimised or finishing, and
        // never when this screen is the call itself.
        AVChatActivity avChatActivity = ActivityTracker.getInstance().getAvChatActivity();
        if (avChatActivity != null) {
            if (this != avChatActivity && !avChatActivity.isMinimized() && !avChatActivity.isFinishing()) {
                ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.moveTaskToFront(avChatActivity.getTaskId(), 0);
            }
        }
        TeamAVChatActivity teamAvChatActivity = ActivityTracker.getInstance().getTeamAvChatActivity();
        if (teamAvChatActivity != null) {
            // The team call is brought forward only while its float window is not showing.
            if (this != teamAvChatActivity && !teamAvChatActivity.isFinishing()) {
                if (!FloatWindowManager.getInstance().isShowing()) {
                    ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    activityManager.moveTaskToFront(teamAvChatActivity.getTaskId(), 0);
                }
            }
        }

    }

    @Override
    protected void onStop() {
        // The flag is set before super.onStop, so isHide already reports true while the rest of
        // the stop runs.
        this.stop = true;
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Calls FragmentManager's noteStateNotSaved by reflection to clear the saved-state mark,
        // so the back-stack pop that follows is not refused as coming after state was saved.
        invokeFragmentManagerNoteStateNotSaved();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.info("activity", "activity: " + getClass().getSimpleName() + " onDestroy()");

        // Unbinding the receiver stops any further Remote from reaching this destroyed activity.
        this.destroyed = true;
        if (this.proxy != null) {
            this.proxy.bind(false);
        }

        if (mDeviceScreenListener != null) {
            mDeviceScreenListener.unregister();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 重新应用 displayHomeAsUpEnabled
        if (getSupportActionBar() != null) {
            // A value changed through setDisplayHomeAsUpEnabled therefore takes effect on the next
            // resume, not at once.
            getSupportActionBar().setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled());
        }

        // The urge view is removed only when the subclass allows urges through checkUrge and none
        // is active.
        if (checkUrge() && !UrgeManager.getInstance().hasActiveUrge()) {
            if (mUrgeController != null) {
                mUrgeController.removeView();
            }
        }

        // Each flag is cleared before it is acted on, so the refresh or the relogin runs once per
        // setting, in whichever activity resumes first.
        if (AccountPrefs.isNeedReloadTopSession()) {
            AccountPrefs.setNeedReloadTopSession(false);
            RecentSessionManager.getInstance().refreshRecent();
        }

        if (AccountPrefs.isNeedRelogin()) {
            AccountPrefs.setNeedRelogin(false);
            // LinkedHashSet keeps these codes in insertion order for dispatchCommands and drops
            // duplicates.
            Set<Integer> ids = new LinkedHashSet<>();
            ids.add(443);
            ids.add(501);
            ids.add(444);
            ids.add(424);
            ids.add(540);
            ids.add(410);
            ids.add(415);
            ids.add(529);
            ids.add(537);
            ids.add(900);
            ids.add(558);
            ids.add(623);
            ids.add(635);
            ids.add(432);
            LoginHelper.dispatchCommands(ids);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up item goes to onNavigateUpClicked and is consumed here.
        if (item.getItemId() == android.R.id.home) {
            onNavigateUpClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Acts as a back press by default; subclasses override it to change what the up button does.
     */
    public void onNavigateUpClicked() {
        onBackPressed();
    }

    /**
     * Receives each Remote bound in onCreate, after the urge view has handled it.
     */
    public abstract void onReceiveRemote(Remote remote);

    /**
     * Neither setTitle override calls super, so only the action bar text changes. These title
     * methods need an installed action bar, because getSupportActionBar() is used without a null
     * check.
     */
    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void setTitle(int titleId) {
        getSupportActionBar().setTitle(titleId);
    }

    public void setSubTitle(CharSequence subTitle) {
        getSupportActionBar().setSubtitle(subTitle);
    }

    public void setSubTitle(int titleId) {
        getSupportActionBar().setSubtitle(titleId);
    }

    protected final Handler getHandler() {
        if (handler == null) {
            handler = new Handler(this.getMainLooper());
        }
        return handler;
    }

    /**
     * With no focused view the keyboard is toggled with SHOW_FORCED. Hiding needs a focused view's
     * window token, so with no focus the hide branch does nothing.
     */
    public void showKeyboard(boolean open) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (open) {
            if (this.getCurrentFocus() == null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                imm.showSoftInput(this.getCurrentFocus(), 0);
            }
        } else {
            if (this.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(this.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Focuses the target, then after 200 ms opens the keyboard only if the target still has focus
     * or no target was given, because focus may move in the meantime.
     */
    public void showKeyboardDelayed(final View target) {
        if (target != null) {
            target.requestFocus();
        }
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (target == null || target.isFocused()) {
                    showKeyboard(true);
                }
            }
        }, 200);
    }

    /**
     * Hides after 200 ms whatever holds focus then; requesting focus on target first gives
     * showKeyboard(false) a focused view whose token it can use.
     */
    public void dismissKeyboardDelayed(View target) {
        if (target != null) {
            target.requestFocus();
        }
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                showKeyboard(false);
            }
        }, 200);
    }

    /**
     * From API 17 the platform isDestroyed is used; below that, the flag set in onDestroy or
     * isFinishing decides.
     */
    public boolean isDestroyedCompatible() {
        if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            return isDestroyedCompatible17();
        } else {
            return destroyed || super.isFinishing();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isDestroyedCompatible17() {
        return super.isDestroyed();
    }

    /**
     * Wraps addFragments for one fragment, so the result can be a fragment that already sat in the
     * container rather than the argument.
     */
    public TFragment addFragment(TFragment fragment) {
        List<TFragment> list = new ArrayList(1);
        list.add(fragment);
        List<TFragment> ret = addFragments(list);
        return ret.get(0);
    }

    /**
     * Commit exceptions are swallowed, so a failed removal passes silently.
     */
    public void removeFragment(TFragment fragment) {
        try {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            ;
        }

    }

    /**
     * If a fragment's container already holds a fragment, that existing one is returned in its
     * place and nothing is added; otherwise the new one is added. For example, with two fragments
     * whose first container is occupied, the result is [old, second] and one add is committed.
     */
    public List<TFragment> addFragments(List<TFragment> fragments) {
        List<TFragment> ret = new ArrayList(fragments.size());
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        boolean addNew = false;

        for (int i = 0; i < fragments.size(); ++i) {
            TFragment fragment = fragments.get(i);
            int id = fragment.getContainerId();
            TFragment old = (TFragment) fm.findFragmentById(id);
            if (old == null) {
                transaction.add(id, fragment);
                addNew = true;
            } else {
                fragment = old;
            }

            ret.add(i, fragment);
        }
        // Commits only when at least one add happened. commitAllowingStateLoss lets this run even
        // after state was saved, and any exception is ignored.
        if (addNew) {
            try {
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                ;
            }
        }

        return ret;
    }

    /**
     * Replaces whatever the target's container holds, without a back-stack entry.
     */
    public TFragment switchContent(TFragment target) {
        return this.switchContent(target, false);
    }

    /**
     * With addToBackStack a back press can undo the replace. Commit exceptions are ignored, and
     * the target is returned either way.
     */
    protected TFragment switchContent(TFragment target, boolean addToBackStack) {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(target.getContainerId(), target);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
        }
        return target;
    }

    /**
     * Subclasses can override this to fix the up-button state that onResume applies.
     */
    protected boolean displayHomeAsUpEnabled() {
        return isDisplayHomeAsUpEnabled;
    }

    // 支持toolbar 返回按钮，并设置图标
    public void setDisplayHomeAsUpEnabled(boolean isEnabled) {
        isDisplayHomeAsUpEnabled = isEnabled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key never reaches super.onKeyDown; its result is whatever onMenuKeyDown
        // returns, which is false by default.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return onMenuKeyDown();

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    protected boolean onMenuKeyDown() {
        return false;
    }

    private void invokeFragmentManagerNoteStateNotSaved() {
        ReflectionUtils.invokeMethod(this.getSupportFragmentManager(), "noteStateNotSaved", null);
    }

    /**
     * The same replace as switchContent without a back-stack option, except that a commit failure
     * prints its stack trace instead of being dropped silently.
     */
    protected void switchFragmentContent(TFragment fragment) {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(fragment.getContainerId(), fragment);
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the running SDK level is at least api; on API 26, for example, isCompatible(23) is
     * true.
     */
    protected boolean isCompatible(int api) {
        return android.os.Build.VERSION.SDK_INT >= api;
    }

    /**
     * The cast is unchecked, so a wrong expected type throws ClassCastException where the result
     * is assigned, not here.
     */
    protected <T extends View> T findView(int resId) {
        return (T) findViewById(resId);
    }

    // -------------------------------------- begin 其它公共方法 --------------------------------------
    protected boolean isCanAutoFinishAtLogin() {
        return true;
    }

    /**
     * Forwards the type, event and data to RemoteUtils.sendRemoteWithData.
     */
    public void notifyUI(int type, int event, Serializable data) {
        RemoteUtils.sendRemoteWithData(type, event, data);
    }

    /**
     * Both overloads forward to Analytics; the enum form sends eventType.value() as the event id.
     */
    public void trackEvent(Events.EventType eventType, Map<String, String> attributes) {
        Analytics.sendEvent(eventType.value(), attributes);
    }

    public void trackEvent(String eventId, Map<String, String> attributes) {
        Analytics.sendEvent(eventId, attributes);
    }

    // -------------------------------------- end 其它公共方法 --------------------------------------

    public Toolbar installToolbar() {
        // Uses the arrow drawable as the default up icon.
        return installToolbar(R.drawable.arrow);
    }

    /**
     * Acts only when the layout contains R.id.toolbar and returns null otherwise. The up button is
     * enabled here, but onResume re-applies displayHomeAsUpEnabled() afterwards.
     */
    public Toolbar installToolbar(int iconId) {
        Toolbar toolbar = findView(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(iconId);
        }
        return toolbar;
    }

    /**
     * Closes this screen on logout by default.
     */
    public void onLogout() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 200 with RESULT_OK resumes the pending APK install, and the URL is cleared so it
        // runs only once.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            if (!TextUtils.isEmpty(requestInstallPackageUrl)) {
                ApkInstallUtils.downloadAndInstall(requestInstallPackageUrl);
                requestInstallPackageUrl = null;
            }
        } else if (requestCode == REQ_CODE_OVERLAY_PERMISSION) {
            boolean granted = true;
            if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.O)) {
                // 尝试添加一个空窗口来判断悬浮窗权限是否可用
                try {
                    WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                    View tst = new View(getApplicationContext());
                    WindowManager.LayoutParams params = null;
                    if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.O)) {
                        params = new WindowManager.LayoutParams(0, 0,
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                PixelFormat.TRANSPARENT);
                    } else {
                        params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                PixelFormat.TRANSPARENT);
                    }
                    tst.setLayoutParams(params);
                    windowManager.addView(tst, params);
                    windowManager.removeView(tst);
                } catch (Exception e) {
                    e.printStackTrace();
                    granted = false;
                }
            } else if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.M)) {
                granted = Settings.canDrawOverlays(this);
            }
            if (!granted) {
                ToastUtils.showToast(this, AppState.getStringRes(R.string.open_float_window_failed));
            } else {
                // On a grant, the first tracked activity is notified only if it is a MainActivity.
                Activity activity = ActivityTracker.getInstance().getFirstActivity();
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).onOverlayPermissionGranted();
                }
            }
        }
    }

    public void setRequestInstallPackageUrl(String url) {
        this.requestInstallPackageUrl = url;
    }

    /**
     * 判断当前Activity是否需要在可能锁屏的情况下被展现
     */
    protected boolean needShowLockActivity() {
        // No lock without a logged-in account. The unlock, welcome and login screens are excluded,
        // as is the time while the picker's camera is launched. Otherwise the lock is needed when
        // the configured unlock type is greater than zero.
        if (TextUtils.isEmpty(NimKit.getAccount())) {
            return false;
        }
        if (this instanceof UnlockActivity) {
            return false;
        }
        if (this instanceof WelcomeActivity) {
            return false;
        }
        if (this instanceof LoginActivity) {
            return false;
        }
        if (PickImageActivity.cameraLaunched) {
            return false;
        }
        return UnlockSettings.getInstance().getUnlockType() > 0;
    }

    /**
     * Starts UnlockActivity with argument 1 only when needShowLockActivity allows it.
     */
    public void showLockActivity() {
        if (!needShowLockActivity()) return;
        UnlockActivity.start(this, 1);
    }

    /**
     * Subclasses that return false keep the urge view in onResume even when no urge is active.
     */
    protected boolean checkUrge() {
        return true;
    }

    /**
     * Returns this activity typed as an Activity.
     */
    protected Activity getContext() {
        return this;
    }
}
