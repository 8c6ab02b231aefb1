package im.yixin.b.qiye.module.todo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.login.session.LoginHelper;
import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.module.todo.data.source.LabelsManager;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LabelsListActivityTest {

    private HeldRequests requests;

    @Before
    public void setUp() {
        AccountPrefs.setAccount("10001");
        AppState.loadSettings();
        // What the login does next: open the account's own database.
        AppDatabaseHelper.getInstance().initForAccount(RuntimeEnvironment.getApplication());
        requests = new HeldRequests();
    }

    @After
    public void tearDown() {
        requests.close();
    }

    @Test
    public void fetchedLabelsAreStoredAndListedWithTheNoLabelRow() {
        // The login sync's command 623 fetches the task labels.
        LoginHelper.dispatchCommands(Collections.singleton(623));
        FNHttpsTrans fetch = requests.last(FNHttpsTrans.class);
        assertEquals(2134, fetch.getAction());
        HeldRequests.reply(fetch, 200, "{\"labels\":[{\"id\":31,\"name\":\"Sales\"},{\"id\":32,\"name\":\"Hiring\"}]}");
        assertEquals("Sales", LabelsManager.getInstance().getLabel(31).getName());

        LabelsListActivity screen = Robolectric.buildActivity(LabelsListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.label_list_view);
        assertEquals(3, list.getAdapter().getCount());
        Label last = (Label) list.getAdapter().getItem(2);
        assertNotNull(last);
        assertEquals(Label.createEmptyLabel().getId(), last.getId());
        assertEquals(2, list.getCheckedItemPosition());
    }
}
