/*
 * Drives the task detail screen against LiveServer, reusing CommitTaskActivityTest's helpers to
 * commit tasks, find popups and reset process-wide state. One test commits a task for a colleague,
 * then comments on it, labels it, urges the colleague and completes it from its detail. One adds a
 * sub-task on the new-task page and expects the new task's detail to list it. One adds a task with
 * a remind time and waits for the alarm popup over the main screen.
 */
package im.yixin.b.qiye.module.todo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.todo.SystemLabelType;
import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.module.todo.data.source.LabelsManager;
import im.yixin.b.qiye.module.todo.data.source.TasksLocal;
import im.yixin.b.qiye.module.todo.data.source.TasksManager;
import im.yixin.b.qiye.module.todo.data.source.TasksRemote;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailActivityTest {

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
    public void aTaskIsCommentedLabelledAndCompletedFromItsDetail() {
        live.login("lee@corp.example");
        // commitTask returns the finished new-task screen; its result intent holds the saved Task
        // as the serializable extra "task", whose id opens the detail below.
        Task task = ((Task) org.robolectric.Shadows.shadowOf(CommitTaskActivityTest.commitTask("Prepare the slides", 10002))
                .getResultIntent().getSerializableExtra("task"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class);
        intent.putExtra("task", task.getId());
        TaskDetailActivity screen = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
        assertEquals("Prepare the slides", ((TextView) screen.findViewById(R.id.content_view)).getText().toString());
        LiveServer.assertShownOnce(screen.getWindow().getDecorView(), screen.getString(R.string.auto_gen_stringid364));

        // comment
        TextView count = screen.findViewById(R.id.comment_num_view);
        // No comments yet, so the count is hidden; it turning VISIBLE after the send shows the
        // comment was taken.
        assertEquals(android.view.View.GONE, count.getVisibility());
        LiveServer.tap(screen.findViewById(R.id.comment_button));
        ((EditText) screen.findViewById(R.id.editTextMessage)).setText("Draft is in the shared folder");
        LiveServer.tap(screen.findViewById(R.id.buttonSendMessage));
        // The send completes asynchronously, so the test polls rather than checking at once.
        LiveServer.await(() -> count.getVisibility() == android.view.View.VISIBLE);

        // a new label, made on the label screen, then picked for the task
        SetLabelActivity newLabel = Robolectric.buildActivity(SetLabelActivity.class).setup().get();
        ((EditText) newLabel.findViewById(R.id.input)).setText("Sales");
        LiveServer.tap(LiveServer.findByText(newLabel.getWindow().getDecorView(),
                newLabel.getString(R.string.settings_modifypw_actionbtn_ok)));
        LiveServer.await(newLabel::isFinishing);
        // The new-label screen hands back the saved Label under "label"; LabelsManager must
        // already know it by id.
        Label sales = (Label) org.robolectric.Shadows.shadowOf(newLabel).getResultIntent().getSerializableExtra("label");
        assertEquals("Sales", LabelsManager.getInstance().getLabel(sales.getId()).getName());
        // The detail screen gets the label under request code 1, the code CommitTaskActivityTest
        // also uses for a picked label's result.
        screen.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("label", sales));
        // The task's label ids must become exactly the one new label, so earlier labels would fail
        // the check.
        LiveServer.await(() -> List.of(sales.getId()).equals(TasksManager.getInstance().getTask(task.getId()).getLabelIds()));

        // urge: the colleague is reminded once, then the word says so
        TextView urge = screen.findViewById(R.id.urge_txt);
        LiveServer.tap(urge);
        // A nonzero urge time shows the urge was recorded; the disabled word then keeps it to one
        // urge.
        LiveServer.await(() -> TasksManager.getInstance().getTask(task.getId()).getUrgeTime() > 0);
        assertFalse(urge.isEnabled());

        // complete: the sender finishes it for the colleague too, once confirmed
        LiveServer.tap(screen.findViewById(R.id.status_view));
        // Completing asks for confirmation first; only the dialog's positive button goes on.
        LiveServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn));
        LiveServer.await(() -> TasksManager.getInstance().getTask(task.getId()).complete());
        // TasksLocal is checked as well as TasksManager's cache, so the completion must also be
        // stored there.
        assertTrue(TasksLocal.getTask(task.getId()).complete());
        // Completing the task leaves the label it carries in place.
        assertNotNull(LabelsManager.getInstance().getLabel(sales.getId()));
    }

    @Test
    public void aSubTaskAddedOnTheNewTaskPageShowsInTheTasksDetailAtOnce() {
        live.login("lee@corp.example");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommitTaskActivity.class);
        intent.putExtra("label_id", SystemLabelType.All.id);
        // The same intent commitTask builds: the new-task screen opened from the All label.
        CommitTaskActivity screen = Robolectric.buildActivity(CommitTaskActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.task_content_view)).setText("Plan the offsite");
        View addSubTask = screen.findViewById(R.id.add_sub_task);
        // Scrolls the form so the button lies within the window before the tap.
        addSubTask.requestRectangleOnScreen(new Rect(0, 0, addSubTask.getWidth(), addSubTask.getHeight()), true);
        LiveServer.tap(addSubTask);
        // Adding a sub-task starts a second new-task screen, built here from the intent it was
        // started with.
        CommitTaskActivity sub = Robolectric.buildActivity(CommitTaskActivity.class, LiveServer.nextStarted(CommitTaskActivity.class)).setup().get();
        ((EditText) sub.findViewById(R.id.task_content_view)).setText("Book the hotel");
        LiveServer.findByText(sub.getWindow().getDecorView(), "完成").performClick();
        // The sub-task's result reaches the parent under request code 8 before the parent commits,
        // so the sub-task goes out with it.
        screen.onActivityResult(8, Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(sub).getResultIntent());
        LiveServer.findByText(screen.getWindow().getDecorView(), "完成").performClick();
        LiveServer.await(screen::isFinishing);

        // the new task's detail, opened right away, lists the sub-task
        Task task = (Task) org.robolectric.Shadows.shadowOf(screen).getResultIntent().getSerializableExtra("task");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class);
        open.putExtra("task", task.getId());
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, open).setup().get();
        // The detail is opened straight after the commit, with no sync awaited, and must list the
        // sub-task.
        LiveServer.await(() -> LiveServer.shows(detail.findViewById(R.id.sub_task_list), "Book the hotel"));
    }

    @Test
    public void aRemindersAlarmWindowShowsAtItsTime() throws Exception {
        // Clears earlier tests' alarms and tracked screens so the main screen is the first screen
        // and the popup shows over it.
        CommitTaskActivityTest.forgetEarlierTests();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, live.login("lee@corp.example")).setup().get();
        // a task whose remind time ("More settings" -> Remind) is three seconds on
        Task task = new Task();
        task.setContent("Call the printer service");
        // Remind time three seconds ahead, in epoch milliseconds like System.currentTimeMillis.
        long at = System.currentTimeMillis() + 3000;
        task.setAlarmTime(at);
        // Added through TasksRemote rather than the new-task screen; the popup must still come at
        // the remind time.
        TasksRemote.addTasks(task);
        String text = main.getString(R.string.auto_gen_stringid827, "Call the printer service");
        LiveServer.await(() -> CommitTaskActivityTest.popup(text) != null);
        // The popup must not show early: it is seen only once the remind time has passed.
        assertTrue(System.currentTimeMillis() >= at);
        LiveServer.assertOnScreen(LiveServer.findByText(CommitTaskActivityTest.popup(text).getContentView(), text));
    }
}
