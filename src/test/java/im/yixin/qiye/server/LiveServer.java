package im.yixin.qiye.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.common.ui.views.dialog.AgreementDialog;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.login.activity.LoginActivity;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.main.activity.WelcomeActivity;
import im.yixin.b.qiye.module.main.tab.MainTab;
import im.yixin.b.qiye.module.settings.activity.SettingsActivity;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.qiye.R;

/**
 * Test helper: the app's server stand-in started in this JVM on a free loopback port, and the app pointed at it
 * by the qiye.server setting, so requests take the app's real path. login() goes through the login screens the
 * way a user does.
 */
public final class LiveServer {

    public final QiyeServer server;

    /** The login pages opened here and not yet destroyed. */
    private static final List<ActivityController<LoginActivity>> loginPages = new ArrayList<>();

    public LiveServer() {
        try {
            server = QiyeServer.start(0);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        System.setProperty("qiye.server", server.baseUrl());
        // Accepting the login page's agreement starts crash reporting, whose handler hands a thread's uncaught
        // exception on to the default one, and without one ends the JVM: here that one prints it, as the JVM does.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
        // pages of an earlier test belong to its own application
        loginPages.clear();
    }

    /** Stops the server. The setting keeps its closed port, so requests still queued fail at once. */
    public void stop() {
        server.stop();
    }

    /** The seeded user with this account. */
    public ServerState.User user(String account) {
        return server.state.userByName(account);
    }

    /** Waits (idling the main looper) until cond holds, or fails after ten seconds. */
    public static void await(BooleanSupplier cond) {
        assertTrue("timed out", HeldRequests.idleUntil(cond, 10_000));
    }

    /** The next activity the app starts, waited for; fails unless it is of the given class. */
    public static Intent nextStarted(Class<? extends Activity> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The agreement a new install's login page shows first, while it shows; else null. */
    public static AgreementDialog agreement() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AgreementDialog && dialog.isShowing()) {
                return (AgreementDialog) dialog;
            }
        }
        return null;
    }

    /** Accepts the agreement if the login page shows it, types into the page's field and presses its button. */
    public static void typeAndSubmit(Activity page, String text) {
        AgreementDialog agreement = agreement();
        if (agreement != null) {
            agreement.findViewById(R.id.easy_dialog_positive_btn).performClick();
        }
        ((EditText) page.findViewById(R.id.login_ed_account)).setText(text);
        page.findViewById(R.id.login_btn_next).performClick();
    }

    /** From the launch screen through the account and password pages; returns the password page. */
    public static LoginActivity typeLogin(String account, String password) {
        ActivityController<WelcomeActivity> launch = Robolectric.buildActivity(WelcomeActivity.class).setup();
        LoginActivity passwordPage = typeAccountAndPassword(account, password);
        // the launch screen has routed to the login pages and finished: the system ends it, as it does them
        if (launch.get().isFinishing()) {
            launch.pause().stop().destroy();
        }
        return passwordPage;
    }

    /** From the account page the app has started through the password page; returns the password page. */
    private static LoginActivity typeAccountAndPassword(String account, String password) {
        typeAndSubmit(openLoginPage(), account);
        LoginActivity passwordPage = openLoginPage();
        typeAndSubmit(passwordPage, password);
        return passwordPage;
    }

    /** Opens the login page the app has started, once the pages it finished are gone. */
    private static LoginActivity openLoginPage() {
        endFinishedLoginPages();
        ActivityController<LoginActivity> page = Robolectric.buildActivity(LoginActivity.class, nextStarted(LoginActivity.class)).setup();
        loginPages.add(page);
        return page.get();
    }

    /**
     * Destroys the login pages that the app has finished, as the system does: until then a finished page still
     * takes the app's results, and would answer another account's login as well.
     */
    private static void endFinishedLoginPages() {
        loginPages.removeIf(page -> {
            if (!page.get().isFinishing()) {
                return false;
            }
            page.pause().stop().destroy();
            return true;
        });
    }

    /** The index of the picker row that holds the contact account under list, or -1. */
    public static int rowOf(ListView list, String account) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ContactItem && account.equals(((ContactItem) item).getContact().getContactId())) {
                return i;
            }
        }
        return -1;
    }

    /** Logs the seeded account in from the login screens; returns the main screen's intent. */
    public Intent login(String account) {
        typeLogin(account, user(account).password);
        Intent main = nextStarted(MainActivity.class);
        endFinishedLoginPages();
        return main;
    }

    /**
     * Switches to another seeded account the way a user does: logs out from the settings screen, leaves the
     * login page it opens (the previous account's password) for the account page, and logs in; returns the main
     * screen's intent.
     */
    public Intent switchTo(String account) {
        // what the previous account's screens started is not waited for here
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.setting_btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn).performClick();
        openLoginPage().onBackPressed();
        typeAccountAndPassword(account, user(account).password);
        Intent main = nextStarted(MainActivity.class);
        endFinishedLoginPages();
        return main;
    }

    /**
     * On the main screen, once the login sync has the company's apps and the user's groups, goes to the work tab
     * and taps the app named name in its lists.
     */
    public static void openWorkApp(MainActivity main, String name) {
        await(() -> !AppHelper.getCommonAppList().isEmpty());
        ((ViewPager) main.findViewById(R.id.main_tab_pager)).setCurrentItem(MainTab.WORK.tabIndex);
        for (int id : new int[]{R.id.common_app_list, R.id.my_app_list}) {
            RecyclerView list = main.findViewById(id);
            await(() -> list.getAdapter() != null);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            if (clickText(list, name)) {
                return;
            }
        }
        throw new AssertionError("no app " + name + " on the work tab");
    }

    /** Clicks the first view under view whose text is text (or the row holding it); false when there is none. */
    public static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // the row that holds the text takes the tap
            View row = view;
            while (!row.hasOnClickListeners() && row.getParent() instanceof View) {
                row = (View) row.getParent();
            }
            return row.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The first text view under v whose text is text, or null. */
    public static TextView findByText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findByText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a text view under view has text. */
    public static boolean shows(View view, String text) {
        return findByText(view, text) != null;
    }

    /** Fails unless text shows under root exactly once: in one text view on screen, in a colour that can be seen. */
    public static void assertShownOnce(View root, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text, 1, countShown(root, text));
    }

    /** How many text views under view show text on screen (as assertOnScreen checks) in a colour that can be seen. */
    public static int countShown(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                && ((TextView) view).getCurrentTextColor() >>> 24 != 0 && onScreen(view)) {
            return 1;
        }
        int n = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += countShown(((ViewGroup) view).getChildAt(i), text);
            }
        }
        return n;
    }

    /**
     * Fails unless view is where a user sees it: shown, with a size, and (at least in part) inside its window
     * as laid out.
     */
    public static void assertOnScreen(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view + " is not shown", view.isShown());
        assertTrue(view + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(view + " lies outside its window", view.getGlobalVisibleRect(new Rect()));
    }

    /** Whether view is where a user sees it, as assertOnScreen checks. */
    public static boolean onScreen(View view) {
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(new Rect());
    }

    /**
     * A finger's tap on view where it shows: fails unless it is on screen (assertOnScreen); the touch goes to the
     * window at the middle of the view's visible part, so whatever the user sees on top there takes it.
     */
    public static void tap(View view) {
        assertOnScreen(view);
        Rect at = new Rect();
        view.getGlobalVisibleRect(at);
        View window = view.getRootView();
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.exactCenterX(), at.exactCenterY(), 0);
        MotionEvent up = MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, at.exactCenterX(), at.exactCenterY(), 0);
        window.dispatchTouchEvent(down);
        window.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
