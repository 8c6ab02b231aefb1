/*
 * Creates a label on the new-label screen, clears the stored labels and dispatches the sync
 * command that fetches them, then opens the label list to check the fetched label and the no-label
 * row. A new LiveServer is made before each test and stopped after it.
 */
package im.yixin.b.qiye.module.todo.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import im.yixin.b.qiye.module.login.session.LoginHelper;
import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.module.todo.data.source.LabelsManager;
import im.yixin.b.qiye.module.todo.data.source.TasksManager;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LabelsListActivityTest {

    private LiveServer live;

    @Before
    public void setUp() {
        live = new LiveServer();
    }

    @After
    public void tearDown() {
        live.stop();
        // the process-wide task cache would hand this test's screens on to the next test
        TasksManager.getInstance().clear();
    }

    @Test
    public void aLabelMadeBeforeComesBackWithTheSyncAndIsListedWithTheNoLabelRow() {
        live.login("lee@corp.example");
        SetLabelActivity newLabel = Robolectric.buildActivity(SetLabelActivity.class).setup().get();
        ((EditText) newLabel.findViewById(R.id.input)).setText("Hiring");
        LiveServer.tap(LiveServer.findByText(newLabel.getWindow().getDecorView(),
                newLabel.getString(R.string.settings_modifypw_actionbtn_ok)));
        // Waiting for the screen to finish keeps the clear below from running before the OK tap's
        // work is done.
        LiveServer.await(newLabel::isFinishing);

        // The login sync's command 623 fetches the labels again, replacing what is stored.
        LabelsManager.getInstance().clear();
        LoginHelper.dispatchCommands(Collections.singleton(623));
        // A count of exactly one shows the fetch brought back the label made above and nothing
        // else.
        LiveServer.await(() -> LabelsManager.getInstance().getLabels(false).size() == 1);

        LabelsListActivity screen = Robolectric.buildActivity(LabelsListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.label_list_view);
        // Two rows: the fetched label first, then the no-label row built by
        // Label.createEmptyLabel, matched by id.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Hiring", ((Label) list.getAdapter().getItem(0)).getName());
        assertEquals(Label.createEmptyLabel().getId(), ((Label) list.getAdapter().getItem(1)).getId());
        // Opened with no label picked, the screen checks the no-label row, at index 1.
        assertEquals(1, list.getCheckedItemPosition());
    }
}
