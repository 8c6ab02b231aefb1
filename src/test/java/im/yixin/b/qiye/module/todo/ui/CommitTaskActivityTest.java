package im.yixin.b.qiye.module.todo.ui;

import static im.yixin.qiye.server.LiveServer.findByText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import im.yixin.app.qiye.common.ui.activity.ActivityTracker;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.main.tab.MainTab;
import im.yixin.b.qiye.module.todo.SystemLabelType;
import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.module.todo.data.source.AlarmManager;
import im.yixin.b.qiye.module.todo.data.source.TasksManager;
import im.yixin.b.qiye.network.http.util.DigestHelper;
import im.yixin.b.qiye.network.http.util.SecretHelper;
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
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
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
        intent.putExtra("label_id", SystemLabelType.All.id);
        return commitTask(intent, content, colleague);
    }

    /** The same on the new-task screen the intent opens. */
    static CommitTaskActivity commitTask(Intent intent, String content, long colleague) {
        CommitTaskActivity screen = Robolectric.buildActivity(CommitTaskActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.task_content_view)).setText(content);
        if (colleague != 0) {
            Intent picked = new Intent();
            picked.putStringArrayListExtra("guids", new ArrayList<>(Collections.singletonList(String.valueOf(colleague))));
            SelectorHelper.setCachedIntent(picked);
            // the selector's result comes back under the receivers' request code
            screen.onActivityResult(3, android.app.Activity.RESULT_OK, picked);
        }
        long sent = System.currentTimeMillis();
        LiveServer.tap(findByText(screen.getWindow().getDecorView(), "完成"));
        LiveServer.await(screen::isFinishing);
        // the server's push that syncs the account's tasks follows its answer: the screens opened next see them synced
        LiveServer.await(() -> AccountPrefs.getTodoTasksTimetag() >= sent);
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
    public void aTaskForAColleagueIsListedAndShownToTheColleague() {
        live.login("lee@corp.example");
        commitTask("Write the quarterly report", 10002);
        Task mine = find("Write the quarterly report");
        assertNotNull(mine);
        assertEquals(10001, mine.getSender());
        assertEquals(List.of(10002L), mine.getReceivers());
        assertTrue(TasksManager.getInstance().getTasks(SystemLabelType.DISPATCH_FROM_ME.id).contains(mine));

        // the colleague logs in and finds the task in his list, given to him by lee
        live.switchTo("wang@corp.example");
        LiveServer.await(() -> find("Write the quarterly report") != null);
        Task his = find("Write the quarterly report");
        assertEquals(SystemLabelType.MY_TASK.id, his.getType());
        assertEquals(10001, his.getSender());
        assertTrue(TasksManager.getInstance().getTasks(SystemLabelType.MY_TASK.id).contains(his));
    }

    /** The row index of the label named name in the list, or -1. */
    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Label && name.equals(((Label) item).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** A finger's tap on the main screen's Tasks tab, in the tab strip. */
    private static void openTasksTab(MainActivity main) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        LiveServer.tap(strip.getChildAt(MainTab.TODO.tabIndex));
    }

    /** A finger's tap on the list's row (scrolled to first, as a user does). */
    private static void tapRow(ListView list, int row) {
        list.setSelection(row);
        shadowOf(Looper.getMainLooper()).idle();
        LiveServer.tap(list.getChildAt(row - list.getFirstVisiblePosition()));
        // the list takes a row's tap once the row has shown it is pressed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The contents of the tasks the list shows. */
    private static List<String> shown(ListView list) {
        List<String> contents = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Task) {
                contents.add(((Task) list.getAdapter().getItem(i)).getContent());
            }
        }
        return contents;
    }

    @Test
    public void theTasksTabListsByLabelSearchesAndANewTaskKeepsItsMoreSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, live.login("lee@corp.example")).setup().get();
        commitTask("Write the quarterly report", 10002);
        openTasksTab(main);
        ListView labels = main.findViewById(R.id.label_list);
        ListView tasks = main.findViewById(R.id.task_list);
        LiveServer.await(() -> shown(tasks).contains("Write the quarterly report"));

        // a label of lee's own, from the page's "new label"
        LiveServer.tap(main.findViewById(R.id.add_label));
        SetLabelActivity newLabel = Robolectric.buildActivity(SetLabelActivity.class, LiveServer.nextStarted(SetLabelActivity.class)).setup().get();
        ((EditText) newLabel.findViewById(R.id.input)).setText("Reports");
        LiveServer.tap(findByText(newLabel.getWindow().getDecorView(), newLabel.getString(R.string.settings_modifypw_actionbtn_ok)));
        LiveServer.await(() -> rowOf(labels, "Reports") >= 0);

        // by label: the task lee gave away is not among his own tasks
        tapRow(labels, rowOf(labels, SystemLabelType.MY_TASK.label));
        assertTrue(shown(tasks).isEmpty());
        tapRow(labels, rowOf(labels, SystemLabelType.DISPATCH_FROM_ME.label));
        assertEquals(List.of("Write the quarterly report"), shown(tasks));

        LiveServer.tap(main.findViewById(R.id.todo_search));
        SearchTaskActivity search = Robolectric.buildActivity(SearchTaskActivity.class, LiveServer.nextStarted(SearchTaskActivity.class)).setup().get();
        ((EditText) search.findViewById(R.id.search_view)).setText("quarterly");
        ListView found = search.findViewById(R.id.resultlist_view);
        LiveServer.await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        LiveServer.assertOnScreen(found.getChildAt(0));
        assertEquals("Write the quarterly report", ((Task) found.getAdapter().getItem(0)).getContent());

        // a new task from a built-in label, with its more settings
        LiveServer.tap(main.findViewById(R.id.add));
        CommitTaskActivity screen = Robolectric.buildActivity(CommitTaskActivity.class, LiveServer.nextStarted(CommitTaskActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.task_content_view)).setText("Book the review room");
        LiveServer.tap(screen.findViewById(R.id.set_deadline_button));
        LiveServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn));
        LiveServer.tap(screen.findViewById(R.id.expand_setting_button));
        // Remind: the date dialog's confirm button shows its word and sets the reminder
        View remind = screen.findViewById(R.id.set_alarm_button);
        remind.requestRectangleOnScreen(new Rect(0, 0, remind.getWidth(), remind.getHeight()), true);
        LiveServer.tap(remind);
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn);
        assertEquals("OK", confirm.getText().toString());
        LiveServer.tap(confirm);
        // the form scrolls down to the label row
        View labelRow = screen.findViewById(R.id.btn_set_label);
        labelRow.requestRectangleOnScreen(new Rect(0, 0, labelRow.getWidth(), labelRow.getHeight()), true);
        LiveServer.tap(labelRow);
        LabelsListActivity pick = Robolectric.buildActivity(LabelsListActivity.class, LiveServer.nextStarted(LabelsListActivity.class)).setup().get();
        ListView pickList = pick.findViewById(R.id.label_list_view);
        tapRow(pickList, rowOf(pickList, "Reports"));
        LiveServer.tap(findByText(pick.getWindow().getDecorView(), pick.getString(R.string.confirm)));
        screen.onActivityResult(1, android.app.Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        ((EditText) screen.findViewById(R.id.task_remark)).setText("Ten people");
        LiveServer.tap(findByText(screen.getWindow().getDecorView(), "完成"));
        LiveServer.await(screen::isFinishing);

        Task saved = find("Book the review room");
        long reports = ((Label) labels.getAdapter().getItem(rowOf(labels, "Reports"))).getId();
        assertTrue(saved.getDeadline() > 0);
        assertTrue(saved.getAlarmTime() > 0);
        assertEquals(List.of(reports), saved.getLabelIds());
        assertEquals("Ten people", saved.getRemark());
        tapRow(labels, rowOf(labels, "Reports"));
        assertEquals(List.of("Book the review room"), shown(tasks));
    }

    /** The task the list shows with this content, or null. */
    private static Task row(ListView list, String content) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Task && content.equals(((Task) item).getContent())) {
                return (Task) item;
            }
        }
        return null;
    }

    /** The colleague's own phone sets the task's status: the app's request, signed with the colleague's session key. */
    private void colleagueSetsStatus(String account, long task, int status) throws Exception {
        colleagueSends(account, 631, "{\"id\":" + task + ",\"status\":" + status + "}");
    }

    /** The colleague's own phone sends the app's command cmd with this body, signed with the colleague's session key. */
    private void colleagueSends(String account, int cmd, String json) throws Exception {
        String key = live.user(account).key2 = "phone-of-" + account;
        String unique = "colleague-" + System.nanoTime();
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String body = SecretHelper.encrypt(SecretHelper.calculateKey(key, unique), json);
        HttpURLConnection c = (HttpURLConnection) new URL(live.server.baseUrl() + "?c=" + cmd).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("time", time);
        c.setRequestProperty("unique", unique);
        c.setRequestProperty("sign", DigestHelper.getSign(key, time, unique, body));
        c.setRequestProperty("uid", SecretHelper.base64Encode(String.valueOf(live.user(account).uid).getBytes()));
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(SecretHelper.decrypt(SecretHelper.calculateKey(key, unique), reply).contains("\"code\":200"));
    }

    @Test
    public void theOpenTasksTabShowsANewTaskAndAColleaguesCompletionWithoutATap() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, live.login("lee@corp.example")).setup().get();
        openTasksTab(main);
        ListView tasks = main.findViewById(R.id.task_list);
        LiveServer.tap(main.findViewById(R.id.add));
        commitTask(LiveServer.nextStarted(CommitTaskActivity.class), "Order the laptops", 10002);
        LiveServer.await(() -> row(tasks, "Order the laptops") != null);
        assertFalse(row(tasks, "Order the laptops").complete());

        // Wang finishes it on his phone; the server's task push has lee's app sync its tasks
        colleagueSetsStatus("wang@corp.example", row(tasks, "Order the laptops").getId(), 2);
        LiveServer.await(() -> row(tasks, "Order the laptops").complete());
    }

    /** The shown top popup whose content reads text, or null. */
    static PopupWindow popup(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() && findByText(popup.getContentView(), text) != null ? popup : null;
    }

    /**
     * Forgets what earlier tests left in this process, which a phone's app starts without: the task messages
     * their popups gathered, and their screens (the app's screen tracker lives as long as the process), so that
     * the main screen is the app's first screen, over which its top popups show.
     */
    static void forgetEarlierTests() throws ReflectiveOperationException {
        AlarmManager.getInstance().clear();
        java.lang.reflect.Field screens = ActivityTracker.class.getDeclaredField("activities");
        screens.setAccessible(true);
        ((List<?>) screens.get(ActivityTracker.getInstance())).clear();
    }

    @Test
    public void aTaskAssignedToASignedInColleaguePopsUpForHim() throws Exception {
        forgetEarlierTests();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, live.login("wang@corp.example")).setup().get();
        // lee gives wang a task from his own phone; wang's app, on its main screen, pops it up at the top
        colleagueSends("lee@corp.example", 621, "{\"content\":\"Book the train\",\"newReceivers\":[10002]}");
        String text = main.getString(R.string.auto_gen_stringid826) + "Lee Ming" + main.getString(R.string.auto_gen_stringid829);
        LiveServer.await(() -> popup(text) != null);
        LiveServer.assertOnScreen(findByText(popup(text).getContentView(), text));
        LiveServer.tap(popup(text).getContentView().findViewById(R.id.enter_view));
        Intent detail = LiveServer.nextStarted(TaskDetailActivity.class);
        assertEquals("Book the train", TasksManager.getInstance().getTask(detail.getLongExtra("task", 0)).getContent());
    }
}
