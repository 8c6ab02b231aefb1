package im.yixin.b.qiye.module.work.email.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.network.http.res.InlineEmailAuthResInfo;
import im.yixin.b.qiye.network.http.res.email.GetComposeIdResInfo;
import im.yixin.b.qiye.network.http.trans.InlineEmailAuthTrans;
import im.yixin.b.qiye.network.http.trans.email.GetComposeIdTrans;
import im.yixin.b.qiye.network.http.trans.email.SendEmailTrans;
import im.yixin.qiye.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SendInlineEmailActivityTest {

    private HeldRequests requests;

    @Before
    public void setUp() {
        AccountPrefs.setAccount("10001");
        AppState.loadSettings();
        AppDatabaseHelper.getInstance().initForAccount(RuntimeEnvironment.getApplication());
        Contact me = new Contact();
        me.setUserId("10001");
        me.setContactId("10001");
        me.setEmail("ann@mail.example.com");
        ContactsDataCache.getInstance().addOrUpdateContact(me);
        requests = new HeldRequests();
    }

    @After
    public void tearDown() {
        requests.close();
    }

    @Test
    public void newMailGoesOutThroughAuthComposeAndSend() throws Exception {
        // What SendInlineEmailActivity.start(context, receivers) puts in: a new mail to bob.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendInlineEmailActivity.class);
        intent.putStringArrayListExtra("receivers", new ArrayList<>(Collections.singletonList("bob@mail.example.com")));
        intent.putExtra("type", "new");
        SendInlineEmailActivity screen = Robolectric.buildActivity(SendInlineEmailActivity.class, intent).setup().get();
        HeldRequests.idle(50);
        ((EditText) screen.findViewById(R.id.et_theme)).setText("Budget");
        ((EditText) screen.findViewById(R.id.et_content)).setText("Numbers attached");

        screen.findViewById(R.id.inline_email_send).performClick();
        InlineEmailAuthTrans auth = requests.last(InlineEmailAuthTrans.class);
        if (auth != null) {
            InlineEmailAuthResInfo cookie = new InlineEmailAuthResInfo();
            cookie.setEmail("ann@mail.example.com");
            cookie.setCookie("sid-cookie");
            cookie.setSid("sid-1");
            cookie.setDomain("https://mail.example.com");
            HeldRequests.reply(auth, 200, cookie);
        }

        GetComposeIdTrans compose = requests.last(GetComposeIdTrans.class);
        assertNotNull(compose);
        GetComposeIdResInfo id = new GetComposeIdResInfo();
        id.setComposeId("c-77");
        HeldRequests.reply(compose, 200, id);

        SendEmailTrans send = requests.last(SendEmailTrans.class);
        assertNotNull(send);
        String form = (String) send.getReqData();
        assertTrue(form, form.startsWith("var="));
        String body = URLDecoder.decode(form.substring("var=".length()), "UTF-8");
        assertTrue(body, body.contains("<string name=\"id\">c-77</string>"));
        assertTrue(body, body.contains("<string>bob@mail.example.com</string>"));
        assertTrue(body, body.contains("<string name=\"subject\">Budget</string>"));
        assertTrue(body, body.contains("<string name=\"account\">ann@mail.example.com</string>"));
        HeldRequests.reply(send, 200, null);
    }
}
