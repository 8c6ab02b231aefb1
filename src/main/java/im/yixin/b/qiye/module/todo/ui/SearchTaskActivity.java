/*
 * Searches local to-do tasks as the user types and lists the matches. The newest come first, and
 * the sort key depends on whether the results mix complete and incomplete tasks. A
 * HandlerThread-backed SearchHandler is registered with TasksManager, so a message with what 1
 * re-runs the search off the main thread. Row actions (alarm, status change, delete, urge) each
 * start a remote request and store it in mFNHttpsTrans. onReceiveRemote closes the loading dialog
 * only for replies to that stored request. onDestroy unregisters the handler and quits its looper.
 */
package im.yixin.b.qiye.module.todo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.widget.ClearableEditText;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.todo.adapter.AudioViewHolder;
import im.yixin.b.qiye.module.todo.adapter.TasksAdapter;
import im.yixin.b.qiye.module.todo.adapter.TextViewHolder;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.module.todo.data.source.TasksLocal;
import im.yixin.b.qiye.module.todo.data.source.TasksManager;
import im.yixin.b.qiye.module.todo.data.source.TasksRemote;
import im.yixin.b.qiye.module.todo.widget.AlarmDialog;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.req.SetTaskAlarmReqInfo;
import im.yixin.b.qiye.network.http.trans.DeleteTaskTrans;
import im.yixin.b.qiye.network.http.trans.SetTaskAlarmTrans;
import im.yixin.b.qiye.network.http.trans.UrgeTaskTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchTaskActivity extends TActionBarActivity implements ViewHolderProvider {
    private ImageView mBackBtn;
    private ClearableEditText mSearchTaskView;
    private ListView mListView;
    private String keyword;
    private long currentLabelId;
    private SearchHandler mSearchHandler;
    private TasksAdapter mAdapter;
    private FNHttpsTrans mFNHttpsTrans;

    /**
     * Set by updateTasks before sorting, and read by mComparator to choose the sort key.
     */
    private boolean hasMixTasks;

    /**
     * Sorts in descending order. It uses getTime when the results mix complete and incomplete
     * tasks, and getCreateTime otherwise. Explicit comparisons are used instead of subtraction, so
     * large long values cannot overflow into the wrong sign.
     */
    private Comparator<Task> mComparator = new Comparator<Task>() {
        @Override
        public int compare(Task left, Task right) {
            if (hasMixTasks) {
                if (left.getTime() == right.getTime()) {
                    return 0;
                }
                // A larger value sorts earlier. For example, with times 5 and 9, compare(5, 9)
                // returns 1, so the task with time 9 comes first.
                return left.getTime() > right.getTime() ? -1 : 1;
            } else {
                if (left.getCreateTime() == right.getCreateTime()) {
                    return 0;
                }
                return left.getCreateTime() > right.getCreateTime() ? -1 : 1;
            }
        }
    };

    private View mSearchResultView;

    public static void start(Context context, long labelId) {
        Intent intent = new Intent(context, SearchTaskActivity.class);
        intent.putExtra("label_id", labelId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search_task);
        findViews();
        setViewListeners();

        initViews();


        // The search thread lives until onDestroy quits its looper. Registering the handler lets
        // TasksManager send it messages that re-run the current search.
        final HandlerThread updateThread = new HandlerThread("search");
        updateThread.start();
        mSearchHandler = new SearchHandler(updateThread.getLooper());
        TasksManager.getInstance().registerListener(mSearchHandler);
    }

    private void initViews() {
        mSearchTaskView.requestFocus();
        mSearchTaskView.setHint(AppState.getStringRes(R.string.search));

        mListView.setEmptyView(findView(R.id.empty_view));
        mAdapter = new TasksAdapter(this, new ArrayList<Task>(), this);
        mAdapter.setTaskListener(new TasksAdapter.TaskListener() {
            @Override
            public void onChangeTask(int eventCode, final Task task, int status) {
                // status picks the action. 2 opens an alarm dialog. 4 and 5 change the task
                // status. 1 deletes the task, but only for its sender. 3 urges the task. Each
                // request is stored in mFNHttpsTrans for onReceiveRemote.
                switch (status) {
                    case 2: {
                        AlarmDialog alarmDialog = new AlarmDialog(getContext(), task) {
                            @Override
                            public void onPositionBtnClicked(long alarmTimetag, int repeatMode) {
                                super.onPositionBtnClicked(alarmTimetag, repeatMode);
                                LoadingDialog.show(getContext());
                                // The third argument is true exactly when alarmTimetag is 0. The
                                // same timetag is later read back from the request to pick the
                                // reply toast.
                                mFNHttpsTrans = FNHttpClient.setTaskAlarm(task.getId(), alarmTimetag, alarmTimetag == 0, repeatMode);
                            }
                        };
                        alarmDialog.show();
                        break;
                    }
                    case 4:
                    case 5: {
                        LoadingDialog.show(getContext());
                        // Maps the list event to the status sent to the server. For example,
                        // status 4 sends 3, and status 5 sends 2.
                        mFNHttpsTrans = FNHttpClient.setTaskStatus(task.getId(), status == 4 ? 3 : 2);
                        break;
                    }
                    case 1: {
                        // The sender id is turned into a string so it can be compared with the
                        // current account; anyone else only sees a toast.
                        if (TextUtils.equals(String.valueOf(task.getSender()), AppState.getAccount())) {
                            ConfirmDialog.create(SearchTaskActivity.this,
                                    getString(R.string.task_delete_confirm_title),
                                    getString(R.string.task_delete_confirm_msg), false, new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void doOkAction() {
                                    LoadingDialog.show(SearchTaskActivity.this);
                                    mFNHttpsTrans = TasksRemote.deleteTask(task.getId());
                                }

                                @Override
                                public void doCancelAction() {

                                }
                            }).show();
                        } else {
                            ToastUtils.showToast(SearchTaskActivity.this, AppState.getStringRes(R.string.auto_gen_stringid852));
                        }
                        break;
                    }
                    case 3: {
                        LoadingDialog.show(getContext());
                        mFNHttpsTrans = FNHttpClient.urgeTask(task.getId());
                        break;
                    }
                }
            }
        });
        mListView.setAdapter(mAdapter);

        Intent intent = getIntent();
        currentLabelId = intent.getLongExtra("label_id", 0);
    }

    private void setViewListeners() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mSearchTaskView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                // A non-empty keyword is stored before updateTasks runs, because updateTasks reads
                // the field. An empty text only hides the results and keeps the old keyword, so a
                // later refresh from SearchHandler still searches for it.
                if (!TextUtils.isEmpty(keyword)) {
                    SearchTaskActivity.this.keyword = keyword;
                    updateTasks();
                    mSearchResultView.setVisibility(View.VISIBLE);
                } else {
                    mSearchResultView.setVisibility(View.GONE);
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Task task = (Task) parent.getItemAtPosition(position);
                TaskDetailActivity.start(parent.getContext(), task.getId());
            }
        });

        // Any touch on the list hides the keyboard. Returning false lets the list still scroll and
        // handle clicks.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(false);
                return false;
            }
        });
    }

    private void findViews() {
        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        mSearchTaskView = (ClearableEditText) findViewById(R.id.search_view);
        mListView = (ListView) findViewById(R.id.resultlist_view);
        mSearchResultView = findViewById(R.id.search_result_view);
    }

    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
       Task task = mAdapter.getItems().get(position);
       // Content type 2 uses the audio holder and everything else the text holder, which matches
       // the count of 2 below.
       if (task.getContentType() == 2) {
           return AudioViewHolder.class;
       } else {
           return TextViewHolder.class;
       }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    private void updateTasks() {
        // A null result skips sorting, and the adapter is then emptied.
        final List<Task> uiTasks = TasksLocal.searchTasks(keyword);
        if (uiTasks != null) {
            boolean isComplete = false;
            boolean isUndo = false;
            for (Task task : uiTasks) {
                if (task.complete()) {
                    isComplete = true;
                } else {
                    isUndo = true;
                }
            }
            // True only when the results hold at least one complete and at least one incomplete
            // task.
            hasMixTasks = isComplete && isUndo;
            // Sorts after hasMixTasks is set, so the comparator uses the key for this result set.
            Collections.sort(uiTasks, mComparator);
        }

        // May run on the search thread, so the adapter is refilled and notified on the main handler.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                mAdapter.getItems().clear();
                if (uiTasks != null) {
                    mAdapter.getItems().addAll(uiTasks);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.getAction()) {
            case 2133: {
                DeleteTaskTrans trans = (DeleteTaskTrans) remote.getPayload();
                // Each case acts only when the reply's transaction is the one stored last; replies
                // to any other transaction are ignored.
                if (trans.same(mFNHttpsTrans)) {
                    LoadingDialog.dismiss();
                    if (trans.isSuccess()) {
                        ToastUtils.showToast(this, AppState.getStringRes(R.string.teamsns_remove_feed_success));
                    } else {
                        HttpResHintUtils.showHint(this, trans);
                    }
                }
                break;
            }
            // For this action the loading dialog is closed with no toast, whether the request
            // succeeded or failed.
            case 2138: {
                FNHttpsTrans trans = (FNHttpsTrans) remote.getPayload();
                if (trans.same(mFNHttpsTrans)) {
                    LoadingDialog.dismiss();
                }
                break;
            }
            case 2137: {
                SetTaskAlarmTrans trans = (SetTaskAlarmTrans) remote.getPayload();
                if (trans.same(mFNHttpsTrans)) {
                    LoadingDialog.dismiss();
                    if (trans.isSuccess()) {
                        final SetTaskAlarmReqInfo reqInfo = (SetTaskAlarmReqInfo) trans.getReqData();
                        // The toast text depends on the timetag sent in the request: one message
                        // when it is non-zero and another when it is zero.
                        String message = AppState.getStringRes(reqInfo.getTimetag() != 0L ? R.string.auto_gen_stringid368 : R.string.auto_gen_stringid369);
                        ToastUtils.showToast(getContext(), message);
                    } else {
                        HttpResHintUtils.showHint(getContext(), trans);
                    }
                }
                break;
            }
            case 2178: {
                UrgeTaskTrans trans = (UrgeTaskTrans) remote.getPayload();
                if (trans.same(mFNHttpsTrans)) {
                    LoadingDialog.dismiss();
                    if (trans.isSuccess()) {
                        ToastUtils.showToast(this, AppState.getStringRes(R.string.auto_gen_stringid371));
                    } else {
                        HttpResHintUtils.showHint(this, trans);
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The handler is unregistered before its looper quits, so TasksManager stops sending it
        // messages first.
        TasksManager.getInstance().unregisterListener(mSearchHandler);
        mSearchHandler.getLooper().quit();
        super.onDestroy();
    }

    private final class SearchHandler extends Handler {
        SearchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the search thread. Only what 1 triggers a search; other message codes are
            // ignored.
            switch (msg.what) {
                case 1:
                    updateTasks();
                    break;
            }
        }
    }
}
