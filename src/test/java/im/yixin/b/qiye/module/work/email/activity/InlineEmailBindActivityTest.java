package im.yixin.b.qiye.module.work.email.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.model.dao.table.EmailTableHelper;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.work.email.Email;
import im.yixin.b.qiye.network.http.req.InlineBindEmailReqInfo;
import im.yixin.b.qiye.network.http.trans.InlineBindEmailTrans;
import im.yixin.b.qiye.network.http.trans.InlineEmailAuthTrans;
import im.yixin.qiye.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InlineEmailBindActivityTest {

    private HeldRequests requests;

    @Before
    public void setUp() {
        AccountPrefs.setAccount("10001");
        AppState.loadSettings();
        // What the login does next: open the account's own database.
        AppDatabaseHelper.getInstance().initForAccount(RuntimeEnvironment.getApplication());
        Contact me = new Contact();
        me.setUserId("10001");
        me.setContactId("10001");
        me.setEmail("ann@corp.example");
        ContactsDataCache.getInstance().addOrUpdateContact(me);
        requests = new HeldRequests();
    }

    @After
    public void tearDown() {
        requests.close();
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private InlineEmailBindActivity bindScreen() {
        InlineEmailBindActivity screen = Robolectric.buildActivity(InlineEmailBindActivity.class).setup().get();
        assertEquals("ann@corp.example", ((TextView) screen.findViewById(R.id.tv_email)).getText().toString());
        screen.findViewById(R.id.btn_bind).performClick();
        return screen;
    }

    @Test
    public void bindingOpensTheMailListWhereAMailOpensItsDetail() {
        InlineEmailBindActivity screen = bindScreen();
        InlineBindEmailTrans bind = requests.last(InlineBindEmailTrans.class);
        assertNotNull(bind);
        assertEquals("ann@corp.example", ((InlineBindEmailReqInfo) bind.getReqData()).getMail());

        HeldRequests.reply(bind, 200, "true");
        assertNotNull(requests.last(InlineEmailAuthTrans.class));
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(InlineEmailListActivity.class.getName(), next.getComponent().getClassName());

        EmailTableHelper.deleteAll();
        Email mail = new Email();
        mail.setMid("m-1");
        mail.setMsgId("msg-1");
        mail.setFrom("bob@corp.example");
        mail.setTo("ann@corp.example");
        mail.setSubject("Budget");
        mail.setSentDate(1700000000000L);
        mail.setTimetag(1700000000000L);
        EmailTableHelper.insert(mail);

        InlineEmailListActivity list = Robolectric.buildActivity(InlineEmailListActivity.class, next).setup().get();
        HeldRequests.idle(100);
        ListView listView = list.findViewById(R.id.listview);
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals(1, EmailTableHelper.getUnreadCount());

        shadowOf(listView).performItemClick(0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(EmailWebViewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("m-1", ((Email) detail.getSerializableExtra("extra_email")).getMid());
        assertEquals(0, EmailTableHelper.getUnreadCount());
    }

    @Test
    public void refusedBindStaysAndSaysSo() {
        InlineEmailBindActivity screen = bindScreen();
        HeldRequests.reply(requests.last(InlineBindEmailTrans.class), 500, null);
        assertFalse(screen.isFinishing());
        assertTrue(shows(ShadowToast.getLatestToast().getView(), screen.getString(R.string.auto_gen_stringid869)));
    }
}
