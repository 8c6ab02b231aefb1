package im.yixin.b.qiye.module.todo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.module.todo.data.source.TasksLocal;
import im.yixin.b.qiye.module.todo.data.source.TasksManager;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommitTaskActivityTest {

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

    private static TextView findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private CommitTaskActivity newTaskScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommitTaskActivity.class);
        intent.putExtra("label_id", 0L);
        return Robolectric.buildActivity(CommitTaskActivity.class, intent).setup().get();
    }

    private FNHttpsTrans commit(CommitTaskActivity screen, String content) {
        ((EditText) screen.findViewById(R.id.task_content_view)).setText(content);
        TextView done = findText(screen.getWindow().getDecorView(), "完成");
        assertNotNull(done);
        done.performClick();
        return (FNHttpsTrans) requests.sent.get(requests.sent.size() - 1);
    }

    @Test
    public void newTaskIsSentStoredAndFoundBySearch() {
        CommitTaskActivity screen = newTaskScreen();
        FNHttpsTrans trans = commit(screen, "Write the quarterly report");
        assertEquals(2132, trans.getAction());
        Task sent = (Task) trans.getReqData();
        assertEquals("Write the quarterly report", sent.getContent());
        assertEquals(1, sent.getContentType());

        Task created = new Task();
        created.setId(501);
        created.setContent(sent.getContent());
        created.setContentType(1);
        created.setStatus(1);
        HeldRequests.reply(trans, 200, created);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(501, ((Task) shadowOf(screen).getResultIntent().getSerializableExtra("task")).getId());
        assertEquals("Write the quarterly report", TasksManager.getInstance().getTask(501).getContent());
        assertEquals("Write the quarterly report", TasksLocal.getTask(501).getContent());

        Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchTaskActivity.class);
        SearchTaskActivity searchScreen = Robolectric.buildActivity(SearchTaskActivity.class, search).setup().get();
        ((EditText) searchScreen.findViewById(R.id.search_view)).setText("quarterly");
        HeldRequests.idle(50);
        ListView list = searchScreen.findViewById(R.id.resultlist_view);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(501, ((Task) list.getAdapter().getItem(0)).getId());
    }

    @Test
    public void refusedTaskKeepsTheScreenOpenForAnotherTry() {
        CommitTaskActivity screen = newTaskScreen();
        FNHttpsTrans trans = commit(screen, "Book the meeting room");
        HeldRequests.reply(trans, 500, null);
        assertFalse(screen.isFinishing());
        assertTrue(findText(screen.getWindow().getDecorView(), "完成").isEnabled());
    }

    @Test
    public void completingAndDeletingChangeTheStoredTask() {
        Task task = new Task();
        task.setId(777);
        task.setContent("Order toner");
        task.setStatus(1);
        TasksLocal.addTasks(task);
        TasksManager.getInstance().buildCache();

        FNHttpClient.setTaskStatus(777, 2);
        HeldRequests.reply(requests.last(FNHttpsTrans.class), 200, null);
        assertTrue(TasksManager.getInstance().getTask(777).complete());
        assertTrue(TasksLocal.getTask(777).complete());

        FNHttpClient.deleteTask(777);
        HeldRequests.reply(requests.last(FNHttpsTrans.class), 200, null);
        assertFalse(TasksManager.getInstance().isTaskExist(777));
        assertEquals(null, TasksLocal.getTask(777));
    }
}
