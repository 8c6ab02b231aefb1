package im.yixin.b.qiye.module.contact.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.b.qiye.model.dao.table.ContactTableHelper;
import im.yixin.b.qiye.module.contact.SyncedDirectory;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.network.http.RecordedRequests;
import im.yixin.b.qiye.network.http.req.SetFrequentUserReqInfo;
import im.yixin.b.qiye.network.http.res.GetFrequentUserListResInfo;
import im.yixin.b.qiye.network.http.trans.SetFrequentUserTrans;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.qiye.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileCardActivityTest {

    private SyncedDirectory directory;

    @Before
    public void sync() {
        directory = new SyncedDirectory();
    }

    @After
    public void stop() {
        directory.requests.stop();
    }

    private static ProfileCardActivity open(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileCardActivity.class);
        intent.putExtra(ProfileCardActivity.EXTRA_ID, userId);
        intent.putExtra(ProfileCardActivity.EXTRA_IS_USERID, true);
        ProfileCardActivity activity = Robolectric.buildActivity(ProfileCardActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void cardShowsColleagueAndStarMakesThemAFrequentContact() {
        ProfileCardActivity card = open(SyncedDirectory.ANN);
        assertEquals("Ann Lee", ((TextView) card.findViewById(R.id.card_name)).getText().toString());

        card.findViewById(R.id.btn_set_often).performClick();
        SetFrequentUserTrans sent = directory.requests.last(2075);
        assertNotNull(sent);
        assertEquals(SyncedDirectory.ANN, ((SetFrequentUserReqInfo) sent.getReqData()).getGuids());
        assertEquals(1, ((SetFrequentUserReqInfo) sent.getReqData()).getState());

        GetFrequentUserListResInfo.FrequenResItem item = new GetFrequentUserListResInfo.FrequenResItem();
        item.setGuid(SyncedDirectory.ANN);
        item.setState(1);
        item.setUpdateTime(5000L);
        GetFrequentUserListResInfo reply = new GetFrequentUserListResInfo();
        reply.setItems(new ArrayList<>(Collections.singletonList(item)));
        RecordedRequests.reply(sent, reply);

        List<Contact> often = ContactTableHelper.getOftenContacts();
        assertEquals(1, often.size());
        assertEquals(SyncedDirectory.ANN, often.get(0).getUserId());

        Intent pick = new Intent(RuntimeEnvironment.getApplication(), ContactSelectActivity.class);
        pick.putExtra("EXTRA_DATA", SelectorFactory.createContactSelector());
        ContactSelectActivity selector = Robolectric.buildActivity(ContactSelectActivity.class, pick).setup().get();
        ListView list = (ListView) selector.findViewById(R.id.contact_list_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 250 && !names.contains("Ann Lee"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
            names.clear();
            for (int r = 0; list.getAdapter() != null && r < list.getAdapter().getCount(); r++) {
                Object row = list.getAdapter().getItem(r);
                if (row instanceof ContactItem) {
                    names.add(((ContactItem) row).getContact().getDisplayName());
                }
            }
        }
        assertTrue(names.toString(), names.contains("Ann Lee"));
        assertTrue(names.toString(), !names.contains("Bob Stone"));
    }
}
