/*
 * Base activity that binds a remote receiver from onCreate to onDestroy and passes each incoming
 * remote to the subclass's onRemote, except what 30001, which hides the keyboard and finishes the
 * activity. On each resume it checks two preference flags: one reloads the top session and the
 * other hands a fixed set of command codes to LoginHelper. Each flag is cleared before its work
 * runs, so the work runs once per time the flag is set. Pause and resume go to an
 * AnalyticsTracker, and both trackEvent overloads forward to that tracker.
 */
package im.yixin.b.qiye.common.ui.activity;

import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;

import im.yixin.b.qiye.common.analytics.AnalyticsTracker;
import im.yixin.b.qiye.common.analytics.EventTracker;
import im.yixin.b.qiye.common.analytics.event.EventAction;
import im.yixin.b.qiye.common.analytics.event.EventCategory;
import im.yixin.b.qiye.common.analytics.event.EventLabel;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteReceiver;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.common.util.tool.ReflectionUtils;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.login.session.LoginHelper;
import im.yixin.b.qiye.module.recent.RecentSessionHelper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class TActivity extends FragmentActivity implements EventTracker {
    private AnalyticsTracker analytics;
    private boolean destroyed = false;
    /**
     * Created and bound in onCreate and unbound in onDestroy, so remotes reach this activity only
     * between those two calls.
     */
    private RemoteReceiver remoteReceiver;

    /**
     * Receives every remote except what 30001, including a null remote, so overrides must handle
     * null.
     */
    public abstract void onRemote(Remote remote);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("activity: " + getClass().getSimpleName() + " onCreate()");
        // onResume, onPause and both trackEvent methods use this tracker, so they depend on
        // onCreate having run first.
        this.analytics = new AnalyticsTracker();
        AnalyticsTracker.init(this);
        this.remoteReceiver = new RemoteReceiver() {
            @Override
            public final void onReceive(Remote remote) {
                TActivity tActivity = TActivity.this;
                // A null remote goes to onRemote because getWhat is never called on it.
                if (remote == null || remote.getWhat() != 30001) {
                    tActivity.onRemote(remote);
                } else if (!tActivity.isFinishing()) {
                    // remote 30001 closes the activity, hiding the soft keyboard first
                    InputMethodManager imm = (InputMethodManager) tActivity.getSystemService("input_method");
                    if (tActivity.getCurrentFocus() != null) {
                        // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
                        imm.hideSoftInputFromWindow(tActivity.getCurrentFocus().getWindowToken(), 2);
                    }
                    tActivity.finish();
                }
            }
        };
        // Paired with bind(false) in onDestroy.
        this.remoteReceiver.bind(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.analytics.onResume();
        // The default is true, so a missing preference also triggers a reload.
        if (FNPreferences.NEED_RELOAD_TOP_SESSION.getBoolean(true)) {
            AccountPrefs.setNeedReloadTopSession(false);
            RecentSessionHelper.Holder.INSTANCE.reloadTopSession();
        }
        // The default is false, so commands are dispatched again only after the flag has been set.
        if (FNPreferences.NEED_RELOGIN.getBoolean(false)) {
            AccountPrefs.setNeedRelogin(false);
            // This exact set of codes is handed to LoginHelper.dispatchCommands; changing it changes which
            // commands are fetched again.
            Set<Integer> typeSet = new HashSet<>();
            typeSet.add(443);
            typeSet.add(501);
            typeSet.add(444);
            typeSet.add(424);
            typeSet.add(540);
            typeSet.add(410);
            typeSet.add(415);
            typeSet.add(529);
            typeSet.add(537);
            typeSet.add(900);
            typeSet.add(558);
            typeSet.add(623);
            typeSet.add(633);
            LoginHelper.dispatchCommands(typeSet);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.analytics.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("activity: " + getClass().getSimpleName() + " onDestroy()");
        this.destroyed = true;
        // Guards against onDestroy running when onCreate never assigned the receiver.
        if (this.remoteReceiver != null) {
            this.remoteReceiver.bind(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Calls the framework FragmentManager's noteStateNotSaved by name through reflection
        // before the normal back handling, on API 11 and later, where that manager exists.
        if (Build.VERSION.SDK_INT >= 11) {
            ReflectionUtils.invokeMethod(getFragmentManager(), "noteStateNotSaved", null);
        }
        super.onBackPressed();
    }

    @Override
    public void trackEvent(EventCategory category, EventAction action, EventLabel label, Map<String, String> map) {
        // Typed overload; the string overload below forwards the same way.
        this.analytics.trackEvent(category, action, label, map);
    }

    @Override
    public void trackEvent(String category, String action, String label, Map<String, String> extra) {
        this.analytics.trackEvent(category, action, label, extra);
    }
}
