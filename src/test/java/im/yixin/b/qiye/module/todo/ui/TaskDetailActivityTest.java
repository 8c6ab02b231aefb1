package im.yixin.b.qiye.module.todo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.todo.data.Comment;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.module.todo.data.source.TasksLocal;
import im.yixin.b.qiye.module.todo.data.source.TasksManager;
import im.yixin.b.qiye.network.http.req.SetTaskStatusReqInfo;
import im.yixin.b.qiye.network.http.res.FetchTaskCommentResInfo;
import im.yixin.b.qiye.network.http.trans.FetchTaskCommentTrans;
import im.yixin.b.qiye.network.http.trans.SetTaskStatusTrans;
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

@RunWith(RobolectricTestRunner.class)
public class TaskDetailActivityTest {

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
    public void detailShowsTheTaskItsCommentsAndCompletesIt() {
        Task task = new Task();
        task.setId(900);
        task.setContent("Prepare the slides");
        task.setContentType(1);
        task.setType(1);
        task.setStatus(1);
        task.setSender(10002);
        task.setReceivers(new ArrayList<>(Collections.singletonList(10001L)));
        TasksLocal.addTasks(task);
        TasksManager.getInstance().buildCache();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class);
        intent.putExtra("task", 900L);
        TaskDetailActivity screen = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
        HeldRequests.idle(50);
        assertEquals("Prepare the slides", ((TextView) screen.findViewById(R.id.content_view)).getText().toString());

        FetchTaskCommentTrans fetch = requests.last(FetchTaskCommentTrans.class);
        assertNotNull(fetch);
        Comment comment = new Comment();
        comment.setId(1);
        comment.setTaskId(900);
        comment.setUid(10002);
        comment.setContent("Draft is in the shared folder");
        comment.setCreateTime(1700000000000L);
        FetchTaskCommentResInfo comments = new FetchTaskCommentResInfo();
        comments.setComments(new ArrayList<>(Collections.singletonList(comment)));
        HeldRequests.reply(fetch, 200, comments);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.comment_num_view).getVisibility());

        screen.findViewById(R.id.status_view).performClick();
        SetTaskStatusTrans done = requests.last(SetTaskStatusTrans.class);
        assertNotNull(done);
        assertEquals(2, ((SetTaskStatusReqInfo) done.getReqData()).getStatus());
        HeldRequests.reply(done, 200, null);
        assertTrue(TasksManager.getInstance().getTask(900).complete());
        assertTrue(TasksLocal.getTask(900).complete());
    }
}
