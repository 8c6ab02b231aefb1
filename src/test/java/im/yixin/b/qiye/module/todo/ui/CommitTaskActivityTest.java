package im.yixin.b.qiye.module.todo.ui;

import static im.yixin.qiye.server.LiveServer.findByText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.module.todo.SystemLabelType;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.module.todo.data.source.TasksManager;
import im.yixin.b.qiye.module.todo.data.source.TasksRemote;
import im.yixin.biz.qiye.module.selector.SelectorHelper;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;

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
public class CommitTaskActivityTest {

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

    /** Writes a task on the new-task screen, gives it to the colleague (as the contact selector hands back) and commits it. */
    static CommitTaskActivity commitTask(String content, long colleague) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommitTaskActivity.class);
        intent.putExtra("label_id", 0L);
        CommitTaskActivity screen = Robolectric.buildActivity(CommitTaskActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.task_content_view)).setText(content);
        if (colleague != 0) {
            Intent picked = new Intent();
            picked.putStringArrayListExtra("guids", new ArrayList<>(Collections.singletonList(String.valueOf(colleague))));
            SelectorHelper.setCachedIntent(picked);
            // the selector's result comes back under the receivers' request code
            screen.onActivityResult(3, android.app.Activity.RESULT_OK, picked);
        }
        findByText(screen.getWindow().getDecorView(), "完成").performClick();
        LiveServer.await(screen::isFinishing);
        return screen;
    }

    private static Task find(String content) {
        for (Task t : TasksManager.getInstance().getTasks()) {
            if (content.equals(t.getContent())) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void aTaskForAColleagueIsListedFoundBySearchAndShownToTheColleague() {
        live.login("lee@corp.example");
        commitTask("Write the quarterly report", 10002);
        Task mine = find("Write the quarterly report");
        assertNotNull(mine);
        assertEquals(10001, mine.getSender());
        assertEquals(List.of(10002L), mine.getReceivers());
        assertTrue(TasksManager.getInstance().getTasks(SystemLabelType.DISPATCH_FROM_ME.id).contains(mine));

        Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchTaskActivity.class);
        SearchTaskActivity searchScreen = Robolectric.buildActivity(SearchTaskActivity.class, search).setup().get();
        ((EditText) searchScreen.findViewById(R.id.search_view)).setText("quarterly");
        ListView list = searchScreen.findViewById(R.id.resultlist_view);
        LiveServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(mine.getId(), ((Task) list.getAdapter().getItem(0)).getId());

        // lee's list is brought up to date (as the todo page does when opened); then the colleague logs in and
        // finds the task in his list, given to him by lee
        long synced = AccountPrefs.getTodoTasksTimetag();
        TasksRemote.getTasks();
        LiveServer.await(() -> AccountPrefs.getTodoTasksTimetag() != synced);
        live.switchTo("wang@corp.example");
        LiveServer.await(() -> find("Write the quarterly report") != null);
        Task his = find("Write the quarterly report");
        assertEquals(SystemLabelType.MY_TASK.id, his.getType());
        assertEquals(10001, his.getSender());
        assertTrue(TasksManager.getInstance().getTasks(SystemLabelType.MY_TASK.id).contains(his));
    }
}
