/*
 * Shared constants for the to-do module: display strings for date groups, priority and task-state
 * codes, drop-down label ids, filter statuses, handler message codes, request codes, intent extra
 * keys and input length limits.
 */
package im.yixin.b.qiye.module.todo;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

public class Constant {
    /**
     * Resolved once through AppState when the class is first loaded, so they keep the language in
     * effect at that moment.
     */
    public static final String OutOfDate = AppState.getStringRes(R.string.auto_gen_stringid820);
    public static final String Today = AppState.getStringRes(R.string.today);
    public static final String In7Days = AppState.getStringRes(R.string.auto_gen_stringid821);
    public static final String Future = AppState.getStringRes(R.string.auto_gen_stringid822);
    public static final String NoDate = AppState.getStringRes(R.string.auto_gen_stringid823);
    public static final String NoLabel = AppState.getStringRes(R.string.auto_gen_stringid351);

    /**
     * Priority rises with the value, from 0 for none to 3 for high.
     */
    public static final int PRIORITY_NO = 0;    // 无优先级
    public static final int PRIORITY_LOW = 1;   // 低
    public static final int PRIORITY_MID = 2;   // 中
    public static final int PRIORITY_HIGH = 3;  // 高

    public static final int TASK_STATE_NORMAL = 1;        // 工作中
    public static final int TASK_STATE_REMIND_NORMAL = 3; // 我下发的工作，自己执行，但是只能提醒自己

    // 提醒类型,下拉列表项标识
    public static final long LABEL_ID_ALL = -1;       // 全部
    /**
     * Built-in drop-down entries use negative ids, so they cannot collide with the positive label
     * ids 1 to 4 below.
     */
    public static final long LABEL_ID_OUTOFDATE = -2; // 更老
    public static final long LABEL_ID_TODAY = -3;     // 今天
    public static final long LABEL_ID_IN7DAYS = -4;   // 7天内
    public static final long LABEL_ID_COMPLETED = -5; // 完成

    // 我执行和我关注的任务，默认显示所有
    public static final long LABEL_ID_MY_TASK = 3;        // 我执行的任务,待办任务列表特殊id，我的待办提醒标签id=3
    public static final long LABEL_ID_COPY_TO_ME = 4;     // 我关注的任务, 我关注的待办提醒标签ID=4
    public static final long LABEL_ID_DISPATCH_FROM_ME = 2; // 我下发的任务
    public static final long LABEL_ID_DISPATCH_TO_MYSELF = 1; // 我给自己下发任务

    public static final int TASK_CONTENT_TYPE_TEXT = 1;
    public static final int TASK_CONTENT_TYPE_VOICE = 2;

    /**
     * These match the ids of FilterType, which looks entries up by these numbers.
     */
    public static final int FILTER_STATUS_ALL = 0;      // 全部
    public static final int FILTER_STATUS_PROCESS = 1;  // 进行中
    public static final int FILTER_STATUS_COMPLETED = 2;// 完成

    /**
     * Shares the task-state numbering with TASK_STATE_NORMAL and TASK_STATE_REMIND_NORMAL and sits
     * between them, so each value must stay distinct from those two.
     */
    public static final int TASK_STATE_DELETE = 2;        // 删除
    public static final int MSG_REFRESH_TASKS = 1;
    public static final int MSG_REFRESH_LABELS = 2;

    /**
     * Request codes run from 1 to 9 and then jump to 16. Each must stay distinct so that a
     * returned result is routed to the right handler.
     */
    public static final int REQCODE_SELECT_LABEL = 1;
    public static final int REQCODE_ADDLABEL = 2;
    public static final int REQCODE_SELECT_RECEIVER = 3;
    public static final int REQCODE_SELECT_COPYER = 4;
    public static final int REQCODE_VIEW_COPYER = 5;
    public static final int REQCODE_VIEW_RECEIVERS = 6;
    public static final int REQCODE_EDIT_TASK = 7;
    public static final int REQCODE_ADD_SUB_TASK = 8;
    public static final int REQCODE_Edit_SUB_TASK = 9;
    public static final int REQCODE_Edit_Detail_TASK = 16;


    /**
     * Intent extra keys; the sender and the receiver must use the same string.
     */
    public static final String EXTRA_LABEL_ID = "label_id";
    public static final String EXTRA_TASK = "task";
    public static final String EXTRA_LABEL = "label";
    public static final String EXTRA_FROM_NOTIFICATION = "from_notification";
    public static final String EXTRA_RECEIVERS = "receivers";
    public static final String EXTRA_RECEIVERS_DONE = "receivers_done";
    public static final String EXTRA_COPYERS = "copyers";
    public static final String EXTRA_ADD_TRACK = "add_track";
    public static final String EXTRA_PARENT_ID = "parent_id";
    public static final String EXTRA_IS_SUB_TASK = "is_sub_task";

    /**
     * Upper limits for the task content and remark inputs.
     */
    public static final int MAX_INPUT_CONTENT_SIZE = 1000;
    public static final int MAX_INPUT_REMARK_SIZE = 500;

    public static final String EXTRA_From_Detail = "from_detail";
}
