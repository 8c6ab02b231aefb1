package im.yixin.b.qiye.module.contact;

import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.login.session.LoginManager;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.qiye.server.LiveServer;

import org.robolectric.Robolectric;

/**
 * For contact tests: the server started, a seeded account (lee, 10001, in Engineering) logged in through the
 * login screens, the main screen opened, and the login sync's directory (visible range, colleagues,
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
        // a fresh run: the previous test's account left its directory in memory, which a logout clears
        LoginManager.getInstance().clearCaches();
        live = new LiveServer();
        main = Robolectric.buildActivity(MainActivity.class, live.login("lee@corp.example")).setup().get();
        LiveServer.await(() -> ContactTreeCache.getInstance().isInit()
                && ContactsDataCache.getInstance().getContact(WANG) != null);
    }

    public void stop() {
        live.stop();
    }
}
