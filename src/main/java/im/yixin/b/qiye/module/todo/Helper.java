/*
 * Supplies static helpers for the to-do feature: filtering and sorting task lists, showing in-app
 * reminder popups, posting a status-bar notification, and formatting deadlines for display.
 * filterAndSortTasks edits the caller's list in place: it first drops tasks outside the chosen
 * status, then drops subtasks, then sorts what remains. alarmMsg and alarmTask both build a popup
 * through createWindow and an initView overload, which wires the enter and ignore buttons and a
 * countdown that close the popup. Only alarmMsg records its popup in sPopupWindow, and that is the
 * popup clearPopupWindow dismisses. getTime and getDeadlineInTaskList turn millisecond timestamps
 * into text using local calendar fields.
 */
package im.yixin.b.qiye.module.todo;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

import im.yixin.b.qiye.common.prefs.NotificationPrefs;
import im.yixin.app.qiye.common.ui.activity.ActivityTracker;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.module.todo.data.source.AlarmManager;
import im.yixin.b.qiye.module.todo.ui.TaskDetailActivity;
import im.yixin.b.qiye.module.todo.ui.UnreadMessagesActivity;
import im.yixin.b.qiye.module.todo.widget.CounterDownView;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.b.qiye.nim.NotificationHelper;
import im.yixin.b.qiye.nim.NotifyChannel;
import im.yixin.b.qiye.nim.fnpush.msg.TaskMsg;
import im.yixin.qiye.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 待办功能工具类
 */
public class Helper {
    // 待办功能弹窗提醒
    private static PopupWindow sPopupWindow;

    /**
     * 过滤并且排序任务列表
     */
    public static final void filterAndSortTasks(List<Task> taskList,
                                                FilterType filterType,
                                                SortType sortType,
                                                Label label) {

        // A null or empty list returns at once with no change. Otherwise the list is rewritten in
        // place, so callers see the result through their own reference.
        if (taskList == null || taskList.isEmpty()) {
            return;
        }

        // 按照任务状态过滤
        if (filterType.id != FilterType.All.id) {
            // Matching tasks are copied aside, then the original list is cleared and refilled,
            // which keeps the caller's list object while replacing its contents.
            List<Task> tmpList = new ArrayList<>();
            for (int i = 0; i < taskList.size(); i++) {
                Task task = taskList.get(i);
                if (isTaskInSelectedStatus(task, filterType)) {
                    tmpList.add(task);
                }
            }

            taskList.clear();
            if (tmpList.size() > 0) {
                taskList.addAll(tmpList);
                tmpList.clear();
            }
        }

        // 过滤子级任务
        if(taskList.size()>0) {
            // Only top-level tasks, those with parent id 0, are kept; subtasks are removed
            // whatever the status filter.
            List<Task> tasks = new ArrayList<>();
            for (int i = 0; i < taskList.size(); i++) {
                Task task = taskList.get(i);
                if (task.getParentId() == 0) {
                    tasks.add(task);
                }
            }

            taskList.clear();
            if (tasks.size() > 0) {
                taskList.addAll(tasks);
                tasks.clear();
            }
        }

        // 任务排序
        Comparator comparator = null;
        // Default puts the newest creation time first, Time puts the earliest deadline first, and
        // Priority puts the highest priority number first.
        switch (sortType) {
            case Default:
                comparator = new Comparator<Task>() {
                    @Override
                    public int compare(Task t1, Task t2) {
                        if (t1.getCreateTime() > t2.getCreateTime()) {
                            return -1;
                        } else if (t1.getCreateTime() < t2.getCreateTime()) {
                            return 1;
                        }
                        return 0;
                    }
                };
                break;
            case Time:
                comparator = new Comparator<Task>() {
                    @Override
                    public int compare(Task t1, Task t2) {
                        long left = t1.getDeadline();
                        long right = t2.getDeadline();
                        // A deadline of 0 means none, so it becomes Long.MAX_VALUE and the task
                        // sorts after every dated task. For example, deadlines 0 and 500 compare
                        // as MAX_VALUE against 500, which places the 500 task first.
                        if (left == 0) {
                            left = Long.MAX_VALUE;
                        }
                        if (right == 0) {
                            right = Long.MAX_VALUE;
                        }
                        // Equal deadlines, including two tasks with no deadline, fall back to
                        // creation time ascending, the opposite direction from the Default order.
                        if (left == right) {
                            if (t1.getCreateTime() == t2.getCreateTime()) {
                                return 0;
                            }
                            return t1.getCreateTime() > t2.getCreateTime() ? 1 : -1;
                        }
                        return left > right ? 1 : -1;
                    }
                };
                break;
            case Priority:
                comparator = new Comparator<Task>() {
                    @Override
                    public int compare(Task t1, Task t2) {
                        long left = t1.getPriority();
                        long right = t2.getPriority();
                        // Equal priorities break the tie by receive time, newest first.
                        if (left == right) {
                            if (t1.getReceiveTime() > t2.getReceiveTime()) {
                                return -1;
                            } else if (t1.getReceiveTime() < t2.getReceiveTime()) {
                                return 1;
                            }
                            return 0;
                        }
                        // A larger priority number sorts earlier, so priority 3 comes before
                        // priority 1.
                        return left > right ? -1 : 1;
                    }
                };
                break;
        }
        if (comparator != null) {
            Collections.sort(taskList, comparator);
        }
    }

    /**
     * 判断一个任务是否在筛选状态中
     */
    private static boolean isTaskInSelectedStatus(Task task, FilterType filterType) {
        // 展示所有
        if (filterType.id == FilterType.All.id) {
            return true;
        }

        // 进行中
        if (filterType.id == FilterType.PROCESS.id) {
            // Status values below 2 count as in progress and values of 2 or above as completed, so
            // the two filters split every task with no overlap.
            return task.getStatus() < 2;
        }

        // 已完成
        if (filterType.id == FilterType.COMPLETED.id) {
            return task.getStatus() >= 2;
        }

        // Any other filter id matches nothing, so filterAndSortTasks would empty the list for it.
        return false;
    }

    /**
     * 清除pop
     */
    public static void clearPopupWindow() {
        // Dismisses only a popup that is still on screen, then drops the reference in every case.
        if (sPopupWindow != null && sPopupWindow.isShowing()) {
            sPopupWindow.dismiss();
        }
        sPopupWindow = null;
    }

    /**
     * 推送消息弹窗提醒
     */
    public static final void alarmMsg(final List<TaskMsg> taskMsgs) {
        // 当前不是首页，放弃提示
        if (!(ActivityTracker.getInstance().getFirstActivity() instanceof MainActivity)) {
            return;
        }
        // A resumed activity is needed because its decor view anchors the popup; without one,
        // nothing is shown.
        Activity activity = ActivityTracker.getInstance().getResumedActivity();
        if(activity == null) {
            return;
        }

        // Any exception while inflating or showing the popup is printed and swallowed rather than
        // thrown to the caller.
        try {
            // 如果已有一个pop，先关闭
            if (null != sPopupWindow && sPopupWindow.isShowing()) {
                // Only one message popup is tracked at a time. Dismissing the earlier one also
                // fires that popup's own dismiss listener, which clears its messages.
                sPopupWindow.dismiss();
            }

            View contentView = View.inflate(activity, R.layout.window_task_alarm, null);
            PopupWindow popupWindow = createWindow(contentView);
            // Every way the popup closes runs this listener, so the messages it showed are cleared
            // from AlarmManager. These ways are enter, ignore, the countdown ending, or
            // replacement by a newer popup.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    AlarmManager.getInstance().clearMsg(taskMsgs);
                }
            });
            initView(popupWindow, contentView, taskMsgs);
            // 设置动画
            popupWindow.setAnimationStyle(R.style.anim_alarm);
            // 显示窗口
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, DensityUtils.getStatusBarHeight(activity));
            // The popup is stored only after showAtLocation returns, so clearPopupWindow only ever
            // sees a popup that was actually shown.
            sPopupWindow = popupWindow;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 任务弹窗提醒
     */
    public static final void alarmTask(Task task) {
        // 当前不是首页，放弃提示
        if (!(ActivityTracker.getInstance().getFirstActivity() instanceof MainActivity)) {
            return;
        }
        Activity activity = ActivityTracker.getInstance().getResumedActivity();
        if(activity == null) {
            return;
        }

        try {
            // Unlike alarmMsg, this popup is neither stored in sPopupWindow nor given a dismiss
            // listener. As a result, clearPopupWindow cannot close it, and several task popups can
            // be open at once.
            View contentView = View.inflate(activity, R.layout.window_task_alarm, null);
            PopupWindow popupWindow = createWindow(contentView);
            initView(popupWindow, contentView, task);
            // 设置动画
            popupWindow.setAnimationStyle(R.style.anim_alarm);
            // 显示窗口
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, DensityUtils.getStatusBarHeight(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a full-width, content-height popup that does not take focus, so the activity
     * underneath keeps its input. Touches outside the popup do not dismiss it, which leaves the
     * buttons and the countdown as the ways to close it.
     */
    private static PopupWindow createWindow(View contentView) {
        PopupWindow popupWindow = new PopupWindow();
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // setElevation exists only from Lollipop on, hence the version check.
        if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            popupWindow.setElevation(5.0f);
        }
        // 设置透明背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 不获取焦点
        popupWindow.setFocusable(false);
        // 触摸外围不关闭
        popupWindow.setOutsideTouchable(false);

        return popupWindow;
    }

    /**
     * Fills the shared reminder layout for pushed messages. Several messages get a summary with
     * their count, and a single message gets a line built from the sender and the action. The time
     * row is always hidden in this variant.
     */
    private static void initView(final PopupWindow popupWindow, View contentView, final List<TaskMsg> taskMsgs) {
        TextView contentTv = (TextView) contentView.findViewById(R.id.content_view);
        TextView timeTv = (TextView) contentView.findViewById(R.id.time_view);
        View enterView = contentView.findViewById(R.id.enter_view);
        View ignoreBtn = contentView.findViewById(R.id.ignore_btn);
        CounterDownView counterView = (CounterDownView) contentView.findViewById(R.id.counter_view);

        String content;
        // taskMsgs must hold at least one entry. With exactly one entry, get(0) reads it.
        if (taskMsgs.size() > 1) {
            content = String.format(AppState.getStringRes(R.string.auto_gen_stringid825), taskMsgs.size());
        } else {
            TaskMsg taskMsg = taskMsgs.get(0);
            // The sender uid is looked up in the contacts cache. If the contact is found, the text
            // becomes the contact name plus the phrase from getMessageContent; otherwise the
            // message's own content is used.
            Contact contact = ContactsDataCache.getInstance().getContact(String.valueOf(taskMsg.getUid()));
            String uName = taskMsg.getContent();
            if (contact != null) {
                uName = contact.getName() + getMessageContent(taskMsg.getAction());
            }
            content = AppState.getStringRes(R.string.auto_gen_stringid826) + uName;
        }
        contentTv.setText(content);
        timeTv.setVisibility(View.GONE);

        // 点击进入
        enterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the text choice above: more than one message opens the unread list, and
                // a single message opens that task's detail.
                if (taskMsgs.size() > 1) {
                    UnreadMessagesActivity.start(v.getContext(), true);
                } else {
                    // The loop leaves taskMsg as the last element, which in a single-entry list is
                    // the only one.
                    TaskMsg taskMsg = null;
                    for (TaskMsg msg : taskMsgs) {
                        taskMsg = msg;
                    }
                    // 直接进去任务详情
                    TaskDetailActivity.start(v.getContext(), taskMsg.getTaskId(), true);
                }
                popupWindow.dismiss();
            }
        });

        // 忽略
        ignoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Counts down from 10 using the (%ds) format and dismisses the popup when the count ends.
        counterView.start(10, "(%ds)", new CounterDownView.OnCountOverListener() {
            @Override
            public void onCountOver() {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Task variant of the popup. The text wraps the task content, and a voice task with empty
     * content uses a fixed resource string in its place.
     */
    private static void initView(final PopupWindow popupWindow, View contentView, final Task task) {
        popupWindow.setContentView(contentView);
        TextView contentTv = (TextView) contentView.findViewById(R.id.content_view);
        TextView timeTv = (TextView) contentView.findViewById(R.id.time_view);
        View enterView = contentView.findViewById(R.id.enter_view);
        View ignoreBtn = contentView.findViewById(R.id.ignore_btn);
        CounterDownView counterView = (CounterDownView) contentView.findViewById(R.id.counter_view);

        String tContent = task.getContent();
        String content = AppState.getFormattedString(R.string.auto_gen_stringid827, (task.voice() && TextUtils.isEmpty(tContent)) ? AppState.getStringRes(R.string.auto_gen_stringid217) : tContent);
        contentTv.setText(content);

        // A deadline of 0 means none, so the time row is hidden. Otherwise the deadline comes from
        // getTime in numeric form: MM/dd in the current year, yyyy/MM/dd in other years.
        if (task.getDeadline() != 0) {
            timeTv.setText(AppState.getStringRes(R.string.auto_gen_stringid828) + getTime(task.getDeadline(), false, false, true));
        } else {
            timeTv.setVisibility(View.GONE);
        }

        // 点击进入
        enterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 直接进去任务详情
                TaskDetailActivity.start(v.getContext(), task.getId(), true);
                popupWindow.dismiss();
            }
        });

        // 忽略
        ignoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        counterView.start(10, "(%ds)", new CounterDownView.OnCountOverListener() {
            @Override
            public void onCountOver() {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Maps action codes 1 to 9 to a resource string that alarmMsg appends after a contact name.
     * Any other code yields an empty string, which leaves just the name.
     */
    public static String getMessageContent(int action) {
        StringBuilder builder = new StringBuilder();
        switch (action) {
            case 1:
                builder.append(AppState.getStringRes(R.string.auto_gen_stringid829));
                break;
            case 2:
                builder.append(AppState.getStringRes(R.string.auto_gen_stringid830));
                break;
            case 3:
                builder.append(AppState.getStringRes(R.string.auto_gen_stringid831));
                break;
            case 4:
                builder.append(AppState.getStringRes(R.string.auto_gen_stringid832));
                break;
            case 5:
                builder.append(AppState.getStringRes(R.string.auto_gen_stringid833));
                break;
            case 6:
                builder.append(AppState.getStringRes(R.string.auto_gen_stringid834));
                break;
            case 7:
                builder.append(AppState.getStringRes(R.string.auto_gen_stringid835));
                break;
            case 8:
                builder.append(AppState.getStringRes(R.string.auto_gen_stringid819));
                break;
            case 9:
                builder.append(AppState.getStringRes(R.string.auto_gen_stringid836));
                break;
        }
        return builder.toString();
    }

    /**
     * 通知栏消息提示
     */
    public static final void sendNotification(long taskId, String msg) {
        final Context context = AppState.getContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotifyChannel.TODO.id)
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(msg)
                .setSmallIcon(NimKit.getNotificationIcon());

        // Sound and vibration follow the saved notification settings, and each is applied only
        // when its flag is set.
        StatusBarNotificationConfig config = NotificationPrefs.loadConfig();
        if (config.ring) {
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131689480"));
        }
        if (config.vibrate) {
            // The vibration pattern waits 1000 ms, vibrates for 1000 ms, then waits 1000 ms. The
            // green light is on for 1000 ms and off for 2000 ms.
            builder.setVibrate(new long[]{1000, 1000, 1000}).setLights(Color.GREEN, 1000, 2000);
        }
        // 打开指定窗口
        Bundle extra = new Bundle();
        extra.putBoolean("from_notification", true);
        extra.putBoolean("add_track", true);
        // 任务ID
        extra.putLong("task", taskId);

        PendingIntent pendingIntent = NotificationHelper.getPendingIntent(TaskDetailActivity.class, extra);

        builder.setContentIntent(pendingIntent);

        NotificationHelper.showNotification(34784, builder);
    }

    /**
     * 时间戳转时间
     * yyyy/MM/dd和MM/dd
     */
    public static final String getTime(long time, boolean withWeekday, boolean withTime, boolean numeric) {
        // The current year decides the pattern: dates in this year omit the year, and other dates
        // include it. Numeric mode uses fixed patterns, and non-numeric mode reads its patterns
        // from resources.
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(time);
        String pattern = "";
        if (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)) {
            pattern = numeric ? "MM/dd" : AppState.getStringRes(R.string.date_format10);
        } else {
            pattern = numeric ? "yyyy/MM/dd" : AppState.getStringRes(R.string.date_format1);
        }
        if (withWeekday) {
            pattern += " EEE";
        }
        // HH:mm is appended only for dates in the current year. For example, a date in another
        // year with withTime true still prints just the date.
        if (withTime && calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)) {
            pattern += " HH:mm";
        }

        // The formatter uses the default locale and time zone, the same defaults the Calendar
        // fields above were read in.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(calendar2.getTime());
    }

    /**
     * 结束时间
     */
    public static final String getDetailDate(long deadlineTime) {
        // Formats the deadline with the shared isoDateFormat from DateUtils.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(deadlineTime);
        return DateUtils.isoDateFormat.format(calendar.getTime());
    }

    /**
     * Picks the task-list label for a deadline from four cases. A deadline inside today or inside
     * tomorrow gets its own resource string. An unfinished past deadline gets an overdue string
     * with a day count. Anything else gets a date followed by a resource suffix.
     */
    public static final String getDeadlineInTaskList(long deadlineTime, boolean isCompleted) {
        Calendar today = Calendar.getInstance();
        // The calendar is moved to local midnight, then advanced one day at a time to give the
        // start of tomorrow and the start of the day after.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long todayTime = today.getTimeInMillis();
        today.add(Calendar.DAY_OF_MONTH, 1);
        long tomorrowTime = today.getTimeInMillis();
        today.add(Calendar.DAY_OF_MONTH, 1);
        long thirdTime = today.getTimeInMillis();
        // The bounds are exclusive, so a deadline exactly at midnight falls to the later branches.
        // The today range is checked before the overdue case, so a deadline earlier today that has
        // already passed still gets the first string.
        if (deadlineTime > todayTime && deadlineTime < tomorrowTime) {
            return AppState.getStringRes(R.string.auto_gen_stringid837);
        } else if (deadlineTime > tomorrowTime && deadlineTime < thirdTime) {
            return AppState.getStringRes(R.string.auto_gen_stringid838);
        } else if (deadlineTime < DateUtils.currentMillis() && !isCompleted) {
            // Overdue days round up. Being 26 hours late gives num 1, plus 1 for the 2-hour
            // remainder, so 2. Being exactly 24 hours late gives 1 with no remainder.
            long diff = (DateUtils.currentMillis() - deadlineTime) % (24 * 60 * 60 * 1000);
            int num = Integer.valueOf(Long.toString((DateUtils.currentMillis() - deadlineTime) / (24 * 60 * 60 * 1000)));
            if (diff != 0) {
                num += 1;
            }
            // Only a partial first day, less than 24 hours late, uses the single-day string. A
            // whole single day goes through the formatted count with the value 1.
            if (diff != 0 && num == 1) {
                return AppState.getStringRes(R.string.auto_gen_stringid916);
            } else {
                return AppState.getFormattedString(R.string.auto_gen_stringid915, String.valueOf(num));
            }
        } else {
            // Completed tasks with a past deadline, and deadlines after tomorrow, end here as a
            // plain date.
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTimeInMillis(deadlineTime);
            // The year compared is the current one, not that of the advanced today calendar.
            boolean isCurrentYear = Calendar.getInstance().get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
            String pattern = isCurrentYear ? "MM/dd" : "yyyy/MM/dd";
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            String day = sdf.format(calendar2.getTime());
            return day + AppState.getStringRes(R.string.auto_gen_stringid839);
        }
    }
}
