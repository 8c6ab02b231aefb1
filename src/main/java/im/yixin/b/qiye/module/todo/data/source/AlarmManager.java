package im.yixin.b.qiye.module.todo.data.source;

import android.os.Handler;
import android.os.Looper;

import im.yixin.app.qiye.common.ui.activity.ActivityTracker;
import im.yixin.b.qiye.module.todo.Helper;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.nim.fnpush.msg.TaskMsg;
import im.yixin.b.qiye.nim.fnpush.msg.TaskNotificationMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Task pushes shown to the user: message pushes (7035) gather in a list that the top popup shows
 * until it is closed, task reminders (7036) pop up one task each. With no activity in front the
 * user gets a status bar notification instead.
 */
public class AlarmManager {

    private final List<TaskMsg> mPendingMsgs = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private AlarmManager() {
    }

    static class Inner {
        public static final AlarmManager instance = new AlarmManager();
    }

    public static AlarmManager getInstance() {
        return Inner.instance;
    }

    public void addMsgAlarm(final TaskMsg msg) {
        final List<TaskMsg> msgs;
        synchronized (this) {
            mPendingMsgs.add(msg);
            msgs = new ArrayList<>(mPendingMsgs);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ActivityTracker.getInstance().getResumedActivity() == null) {
                    Helper.sendNotification(msg.getTaskId(), msg.getContent());
                } else {
                    Helper.alarmMsg(msgs);
                }
            }
        });
    }

    public void addTaskAlarm(TaskNotificationMsg msg) {
        final Task task = TasksManager.getInstance().getTask(msg.getTaskId());
        if (task == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ActivityTracker.getInstance().getResumedActivity() == null) {
                    Helper.sendNotification(task.getId(), task.getContent());
                } else {
                    Helper.alarmTask(task);
                }
            }
        });
    }

    /** Drops the messages a closed popup showed. */
    public synchronized void clearMsg(List<TaskMsg> msgs) {
        if (msgs != null) {
            mPendingMsgs.removeAll(msgs);
        }
    }

    public synchronized void clear() {
        mPendingMsgs.clear();
    }
}
