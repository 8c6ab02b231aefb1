package im.yixin.b.qiye.module.contact;

import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.login.session.LoginManager;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.qiye.server.LiveServer;

import org.robolectric.Robolectric;

/**
 * For contact tests: the server started, a seeded account (lee, 10001, in Engineering) logged in through the
 * login screens (or another seeded account), the main screen opened, and the login sync's directory (visible range, colleagues,
 * departments) built from the server's replies. The company: Example Corp (1) with Engineering (2) and
 * Sales (3); Wang (10002) in Engineering, Zhao (10003) in Sales, Chen (10004) in the company itself.
 */
public final class SyncedDirectory {

    public static final String ME = "10001";
    public static final String WANG = "10002";
    public static final String ZHAO = "10003";

    public final LiveServer live;
    public final MainActivity main;

    public SyncedDirectory() {
        this("lee@corp.example");
    }

    /**
     * Logs the account in. The app keeps each account's database where the first test put it, so a test that
     * changes the directory (remark names) signs in as an account of its own.
     */
    public SyncedDirectory(String account) {
        // a fresh run: the previous test's account left its database open and its directory in memory, which a
        // logout closes and clears
        LoginManager.getInstance().clearSession();
        LoginManager.getInstance().clearCaches();
        // and its contact screens, never closed, still hold the tree: closing one lets the new tree in
        ContactTreeCache.getInstance().refreshTree();
        live = new LiveServer();
        main = Robolectric.buildActivity(MainActivity.class, live.login(account)).setup().get();
        // the tree keeps its init flag over a logout's clear: wait for its nodes (Engineering, 2) instead
        LiveServer.await(() -> ContactTreeCache.getInstance().getNode("2") != null
                && ContactsDataCache.getInstance().getContact(WANG) != null);
    }

    public void stop() {
        live.stop();
    }
}
