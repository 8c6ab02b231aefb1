/*
 * Draws the shared task-list row that concrete holders fill with their own content layout, and
 * turns row gestures into task changes reported to the adapter's TaskListener. inflate binds the
 * common views, inflates the subclass layout from getContentLayoutResId into the content
 * container, and wires the swipe menu and buttons. refresh then redraws every shared widget from a
 * Task. Swiping left past the edge arms the finish button; releasing it runs checkReceivers, which
 * may ask for confirmation, and then showRevoke, whose Snackbar reports type 4 or 5 only when it
 * times out. Delete, hint and urge report types 1, 2 and 3 directly.
 */
package im.yixin.b.qiye.module.todo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.widget.SwipeMenuLayout;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.todo.Helper;
import im.yixin.b.qiye.module.todo.PriorityType;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.module.todo.ui.TaskDetailActivity;
import im.yixin.qiye.R;

import java.util.Calendar;

/**
 * Subclasses supply the content layout and must call super.inflate before looking up their own
 * views, because the content layout is inflated there.
 */
public abstract class BaseViewHolder extends im.yixin.b.qiye.common.ui.adapter.BaseViewHolder {

    private ImageView mUnreadView;
    private FrameLayout mContentContainerView;
    private TextView mDeadlineView;
    private TextView mFinishView;
    private TextView mCommentView;
    private TextView mPriorityView;
    private SwipeMenuLayout mSwipeMenuLayout;
    private LinearLayout mLeftContent;
    private LinearLayout mRightContent;
    private Button mBtnFinish;
    private Button mBtnDelete;
    private Button mBtnHint;

    private ImageView mTypeIcon;
    private ImageView mStatusView;

    private TextView mUrge;

    private View mPriorityBar;

    /**
     * True while a left swipe is held past the edge on a task that can be finished. It makes the
     * vibration fire once per crossing and tells onActionUp to start the finish flow.
     */
    private boolean leftButtonChanged = false;

    /**
     * Main-thread handler for the delayed redraw that re-enables the urge control. refresh clears
     * it first, so a recycled row never runs a callback for its old task.
     */
    private final Handler mUrgeHandler = new Handler(Looper.getMainLooper());

    @Override
    protected int getResId() {
        return R.layout.item_task;
    }

    @Override
    protected void inflate() {
        mUnreadView = findView(R.id.unread_view);
        mContentContainerView = findView(R.id.container_content);
        mDeadlineView = findView(R.id.deadline_view);
        mFinishView = findView(R.id.finish_view);
        mCommentView = findView(R.id.comment_view);
        mPriorityView = findView(R.id.priority_view);
        mSwipeMenuLayout = findView(R.id.swipe);
        mLeftContent = findView(R.id.left_content);
        mRightContent = findView(R.id.right_content);
        mBtnFinish = findView(R.id.btn_finish);
        mBtnDelete = findView(R.id.btn_delete);
        mBtnHint = findView(R.id.btn_hint);
        mTypeIcon = findView(R.id.type_icon);
        mUrge = findView(R.id.urge_text);
        mStatusView = findView(R.id.status_view);
        mPriorityBar = findView(R.id.priority_bar);
        // Inflates the subclass layout into the container, so subclass findView calls only work
        // after this super call.
        View.inflate(view.getContext(), getContentLayoutResId(), mContentContainerView);

        mSwipeMenuLayout.setSwipeListener(new SwipeMenuLayout.SwipeListener() {

            @Override
            public void onSwipe(boolean isLeft) {
                // Only one side's menu content is visible at a time. isLeft shows the right-hand
                // content and also marks the menu open.
                mLeftContent.setVisibility(isLeft ? View.GONE : View.VISIBLE);
                mRightContent.setVisibility(isLeft ? View.VISIBLE : View.GONE);
                mSwipeMenuLayout.setMenuOpen(isLeft);
                mSwipeMenuLayout.requestLayout();
            }

            @Override
            public void onLeftEdge(boolean isEdge) {
                Task task = (Task) getAdapter().getItem(position);
                // Completed tasks and type 4 tasks cannot be finished by swiping, so they never
                // arm the button.
                boolean valid = !task.complete() && task.getType() != 4;
                // Vibrates only on the change into the armed state, because onLeftEdge can fire
                // repeatedly while the finger stays past the edge.
                if (isEdge && valid && !leftButtonChanged) {
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                }
                leftButtonChanged = isEdge && valid;
                // The finish button colour mirrors the armed flag: fn_green when armed, the other
                // colour otherwise.
                mBtnFinish.setBackgroundColor(ContextCompat.getColor(context, leftButtonChanged ? R.color.fn_green : R.color.color_ffcccccc));
            }

            @Override
            public void onActionUp() {
                // Releasing while armed starts the finish flow. The flag is cleared first, so a
                // later release that never reached the edge does nothing.
                if (leftButtonChanged) {
                    leftButtonChanged = false;
                    mSwipeMenuLayout.closeMenu();
                    final Task task = (Task) getAdapter().getItem(position);
                    checkReceivers(task);
                }
            }
        });
        // Reports type 1 for this row to the adapter's listener; nothing happens when no listener
        // is set.
        mBtnDelete.setOnClickListener(v -> {
            mSwipeMenuLayout.closeMenu();
            Task task = (Task) adapter.getItem(position);
            TasksAdapter tasksAdapter = (TasksAdapter) adapter;
            if (tasksAdapter.getTaskListener() != null) {
                tasksAdapter.getTaskListener().onChangeTask(position, task, 1);
            }
        });
        // Works like delete but reports type 2.
        mBtnHint.setOnClickListener(v -> {
            mSwipeMenuLayout.closeMenu();
            Task task = (Task) adapter.getItem(position);
            TasksAdapter tasksAdapter = (TasksAdapter) adapter;
            if (tasksAdapter.getTaskListener() != null) {
                tasksAdapter.getTaskListener().onChangeTask(position, task, 2);
            }
        });
        // Tapping the row content opens the detail screen for the task at the holder's current
        // position.
        findView(im.yixin.aacex.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Task task = (Task) adapter.getItem(position);
                TaskDetailActivity.start(context, task.getId());
            }
        });
    }

    /**
     * Layout that inflate puts into the shared content container.
     */
    protected abstract int getContentLayoutResId();

    @Override
    protected void refresh(Object data) {
        // Rows are recycled, so the swipe menu is closed and any pending urge timer left from a
        // previous task is dropped before drawing.
        mSwipeMenuLayout.closeMenu();
        mUrgeHandler.removeCallbacksAndMessages(null);
        Task task = (Task) data;
        if (task.getStatus() == 0) {
            mUnreadView.setVisibility(View.VISIBLE);
        } else {
            mUnreadView.setVisibility(View.GONE);
        }
        // The urge control is hidden by default, and only types 1 and 2 can show it again.
        mUrge.setVisibility(View.GONE);
        switch (task.getType()) {
            case 1:
            case 2:
                mTypeIcon.setImageResource(R.drawable.ic_dispatch);
                mBtnFinish.setText(AppState.getStringRes(R.string.tel_end));
                // Urge shows only for unfinished tasks whose receivers include someone other than
                // the current account. The deadline must also fall inside today (strictly after
                // today's start and before tomorrow's) or be set and already past. A deadline
                // exactly at today's start matches neither range.
                if (!task.complete() && task.getReceivers() != null && task.getReceivers().size() > 0 && (task.getReceivers().size() > 1 || !task.getReceivers().get(0).toString().equals(AppState.getAccount())) && ((task.getDeadline() > DateUtils.todayStartMillis() && task.getDeadline() < DateUtils.tomorrowStartMillis()) || (task.getDeadline() > 0 && task.getDeadline() < DateUtils.todayStartMillis()))) {
                    mUrge.setVisibility(View.VISIBLE);
                    long sinceLastUrge = System.currentTimeMillis() - task.getUrgeTime();
                    // Urging is enabled once more than an hour has passed since the last urge.
                    // With an urge time of 0, the difference is the full current epoch time, so
                    // the control is enabled.
                    if (sinceLastUrge > ONE_HOUR) {
                        mUrge.setEnabled(true);
                        mUrge.setText(AppState.getStringRes(R.string.auto_gen_stringid378));
                        mUrge.setOnClickListener(v -> {
                            TasksAdapter tasksAdapter = (TasksAdapter) adapter;
                            if (tasksAdapter.getTaskListener() != null) {
                                // Type 3 is the urge change.
                                tasksAdapter.getTaskListener().onChangeTask(position, task, 3);
                            }
                        });
                    } else {
                        mUrge.setText(AppState.getStringRes(R.string.auto_gen_stringid380));
                        mUrge.setEnabled(false);
                        // Redraws this row when the hour is up. For example, an urge 20 minutes
                        // ago gives sinceLastUrge 1,200,000 ms and a delay of 3,600,000 −
                        // 1,200,000 = 2,400,000 ms.
                        mUrgeHandler.postDelayed(() -> {
                            refresh(data);
                        }, ONE_HOUR - sinceLastUrge);
                    }
                }
                break;
            case 3:
                mTypeIcon.setImageResource(R.drawable.ic_do);
                mBtnFinish.setText(AppState.getStringRes(R.string.settings_modifypw_actionbtn_ok));
                break;
            case 4:
                mTypeIcon.setImageResource(R.drawable.ic_copy);
                mBtnFinish.setText(AppState.getStringRes(R.string.auto_gen_stringid817));
        }
        // For completed tasks, this replaces whatever finish-button text the type branch set.
        if (task.complete()) {
            mBtnFinish.setText(AppState.getStringRes(R.string.auto_gen_stringid818));//显示的是 撤销按钮
        }

        // Status 2 and 3 choose the same two icons that onTaskComplete uses; status 0 also drives
        // the unread dot above.
        if (task.getStatus() == 2) {
            mStatusView.setVisibility(View.VISIBLE);
            mStatusView.setImageResource(R.drawable.icon_completed);
        } else if (task.getStatus() == 3) {
            mStatusView.setVisibility(View.VISIBLE);
            mStatusView.setImageResource(R.drawable.icon_finished);
        } else {
            mStatusView.setVisibility(View.GONE);
        }

        // 截止日期
        if (task.getDeadline() != 0) {
            mDeadlineView.setVisibility(View.VISIBLE);
            mDeadlineView.setText(Helper.getDeadlineInTaskList(task.getDeadline(), task.complete()));
            // Builds today's local midnight. A deadline before it counts as overdue for an
            // unfinished task and gets the alert colour; a deadline later today keeps the normal
            // colour.
            Calendar ca = Calendar.getInstance();
            ca.set(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.get(Calendar.DATE), 0, 0, 0);
            ca.set(Calendar.MILLISECOND, 0);
            if (!task.complete() && task.getDeadline() < ca.getTimeInMillis()) {
                mDeadlineView.setTextColor(Color.parseColor("#ff5151"));
            } else {
                mDeadlineView.setTextColor(Color.parseColor("#999999"));
            }
        } else {
            mDeadlineView.setVisibility(View.GONE);
        }
        // The total counts both the pending and the done receiver lists. For example, 2 pending
        // and 1 done give done 1 and sum 3.
        int sum = 0;
        if (task.getReceivers() != null) {
            sum += task.getReceivers().size();
        }
        if (task.getReceiversDone() != null) {
            sum += task.getReceiversDone().size();
        }

        int done = (task.getReceiversDone() == null) ? 0 : task.getReceiversDone().size();
        // With no receiver lists, the task counts as one assignee. It passes sum 1, with done 1
        // once the status is 2 or higher, otherwise done 0.
        if (sum == 0) {
            sum = 1;
            if (task.getStatus() >= 2) {
                done = 1;
            }
        }
        mFinishView.setText(String.format(AppState.getStringRes(R.string.auto_gen_stringid335), done, sum));
        mCommentView.setVisibility(task.getCommentCount() > 0 ? View.VISIBLE : View.GONE);
        mCommentView.setText(AppState.getStringRes(R.string.auto_gen_stringid336) + task.getCommentCount());
        mPriorityView.setVisibility(task.getPriority() != 0 ? View.VISIBLE : View.GONE);
        // The bar is reset to white first, so a recycled row whose task has priority 0 or an
        // unlisted value does not keep the old bar colour.
        mPriorityBar.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        switch (task.getPriority()) {
            case 1:
                mPriorityView.setText(PriorityType.LowPriority.title);
                mPriorityView.setTextColor(ContextCompat.getColor(context, R.color.priority_low));
                mPriorityView.setBackgroundResource(R.drawable.bg_task_priority_low);
                mPriorityBar.setBackgroundColor(ContextCompat.getColor(context, R.color.priority_low));
                break;
            case 2:
                mPriorityView.setText(PriorityType.MidPriority.title);
                mPriorityView.setTextColor(ContextCompat.getColor(context, R.color.priority_mid));
                mPriorityView.setBackgroundResource(R.drawable.bg_task_priority_mid);
                mPriorityBar.setBackgroundColor(ContextCompat.getColor(context, R.color.priority_mid));
                break;
            case 3:
                mPriorityView.setText(PriorityType.HighPriority.title);
                mPriorityView.setTextColor(ContextCompat.getColor(context, R.color.priority_high));
                mPriorityView.setBackgroundResource(R.drawable.bg_task_priority_high);
                mPriorityBar.setBackgroundColor(ContextCompat.getColor(context, R.color.priority_high));
                break;
        }
    }

    /**
     * One hour in milliseconds: 1000 × 60 × 60 = 3,600,000.
     */
    private static final long ONE_HOUR = 1000 * 60 * 60;

    /**
     * Called from showRevoke when the Snackbar times out. comeDone true (the revoke path) shows
     * the finished icon; false shows the completed one.
     */
    protected void onTaskComplete(Task task, boolean comeDone) {
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.setImageResource(comeDone ? R.drawable.icon_finished : R.drawable.icon_completed);
    }


    /**
     * 检查派发信息
     */
    private void checkReceivers(final Task task) {
        // Only type 2 tasks take the revoke path. If the receivers include anyone besides the
        // current account, a confirmation is asked first, and cancelling leaves the task
        // untouched.
        if (task.getType() == 2) {
            if (task.getReceivers() != null && task.getReceivers().size() > 0 && (task.getReceivers().size() > 1 || !task.getReceivers().get(0).toString().equals(AppState.getAccount()))) {
                ConfirmDialog.create(context, "", AppState.getStringRes(R.string.auto_gen_stringid337),
                        false, new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void doCancelAction() {

                            }

                            @Override
                            public void doOkAction() {
                                showRevoke(task, true);
                            }
                        }
                ).show();
            } else {
                showRevoke(task, true);
            }
        } else {
            showRevoke(task, false);
        }
    }

    private void showRevoke(Task task, boolean revoke) {
        // Saves the row index at show time, because the holder may be rebound to another task
        // before the Snackbar closes.
        final int pos = position;
        Snackbar snackbar = Snackbar.make(mSwipeMenuLayout, AppState.getStringRes(revoke ? R.string.auto_gen_stringid338 : R.string.auto_gen_stringid339), Snackbar.LENGTH_LONG)
                .setAction(AppState.getStringRes(R.string.auto_gen_stringid340), v -> {
                    ToastUtils.showToast(AppState.getStringRes(R.string.auto_gen_stringid341));
                })
                .setActionTextColor(ContextCompat.getColor(context, R.color.main_green))
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        super.onDismissed(transientBottomBar, event);
                        // Only a timeout commits the change; a swipe-away or any other dismissal
                        // reason skips it.
                        if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                            // The icon is updated only if this holder still shows the saved
                            // position. The listener is told with the saved position either way:
                            // type 4 for revoke, 5 otherwise.
                            if (position == pos) {
                                onTaskComplete(task, revoke);
                            }
                            TasksAdapter tasksAdapter = (TasksAdapter) adapter;
                            if (tasksAdapter.getTaskListener() != null) {
                                tasksAdapter.getTaskListener().onChangeTask(pos, task, revoke ? 4 : 5);
                            }
                        }
                    }
                });
        snackbar.show();
    }
}
