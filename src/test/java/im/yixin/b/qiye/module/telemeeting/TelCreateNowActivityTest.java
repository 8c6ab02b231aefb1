package im.yixin.b.qiye.module.telemeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.netease.nimlib.sdk.msg.model.CustomNotification;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.telemeeting.fragment.TelNowWaitFragment;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.b.qiye.network.http.req.tel.TelCreateNowReqInfo;
import im.yixin.b.qiye.network.http.res.tel.TelCreateNowResInfo;
import im.yixin.b.qiye.network.http.trans.tel.TelCreateNowTrans;
import im.yixin.b.qiye.nim.fnpush.FNParser;
import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.qiye.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TelCreateNowActivityTest {

    private HeldRequests requests;

    @Before
    public void setUp() {
        AccountPrefs.setAccount("10001");
        AppState.loadSettings();
        Contact me = new Contact();
        me.setUserId("10001");
        me.setContactId("10001");
        me.setName("Ann");
        me.setBindMobile("13800000001");
        ContactsDataCache.getInstance().addOrUpdateContact(me);
        requests = new HeldRequests();
    }

    @After
    public void tearDown() {
        requests.close();
    }

    @Test
    public void aMeetingCalledNowWaitsForTheSystemCallThenOpensTheRunningMeeting() {
        TelContact bob = new TelContact();
        bob.setUid(10002);
        bob.setName("Bob");
        bob.setPhone("13800000002");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TelCreateNowActivity.start(from, new ArrayList<>(Arrays.asList(bob)), 0, null, null, 1);
        Intent open = shadowOf(from).getNextStartedActivity();
        TelCreateNowActivity screen = Robolectric.buildActivity(TelCreateNowActivity.class, open).setup().get();

        ((EditText) screen.findViewById(R.id.tel_now_theme)).setText("Outage call");
        screen.findViewById(R.id.tel_create).performClick();
        TelCreateNowTrans create = requests.last(TelCreateNowTrans.class);
        assertNotNull(create);
        TelCreateNowReqInfo req = (TelCreateNowReqInfo) create.getReqData();
        assertEquals("Outage call", req.getTheme());
        assertEquals(1, req.getSrc());
        // the caller is put first, ahead of the picked members
        assertEquals("13800000001", req.getMembers().get(0).getPhone());
        assertEquals("13800000002", req.getMembers().get(1).getPhone());

        TelCreateNowResInfo created = new TelCreateNowResInfo();
        created.setNowId(900);
        created.setCallId(5);
        created.setTheme("Outage call");
        HeldRequests.reply(create, 200, created);
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag(TelNowWaitFragment.class.getSimpleName()));

        // the server's push that the system call has started, as the IM channel hands it on
        CustomNotification push = new CustomNotification();
        push.setFromAccount("server");
        push.setContent("{\"id\":7026,\"data\":{\"nowId\":900,\"callId\":5,\"state\":1}}");
        RemoteUtils.dispatchRemote(FNParser.buildTrans(push).toRemote(), true);
        HeldRequests.idleUntil(screen::isFinishing, 3000);

        assertTrue(screen.isFinishing());
        Intent now = shadowOf(screen).getNextStartedActivity();
        assertEquals(TelNowActivity.class.getName(), now.getComponent().getClassName());
        assertEquals(900L, now.getLongExtra(TelNowActivity.ARG_NOWID, 0));
        assertEquals("Outage call", now.getStringExtra(TelNowActivity.ARG_THEME));
    }
}
