/*
 * Shows a task list in a ListView and sends the task actions picked on its rows to the server. The
 * TasksAdapter reports a row action through onChangeTask, which opens a dialog or starts a
 * request, shows a loading dialog and stores the request in mFNHttpsTrans. onReceiveRemote later
 * checks each reply against that stored request before it dismisses the dialog and shows a result
 * hint. Rows arrive through refreshTasks, which does nothing until onViewCreated has built the
 * list and set mInit. The fragment is also the adapter's ViewHolderProvider and picks an audio or
 * text holder for each task.
 */
package im.yixin.b.qiye.module.todo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.todo.SystemLabelType;
import im.yixin.b.qiye.module.todo.adapter.AudioViewHolder;
import im.yixin.b.qiye.module.todo.adapter.TasksAdapter;
import im.yixin.b.qiye.module.todo.adapter.TextViewHolder;
import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.module.todo.data.source.TasksRemote;
import im.yixin.b.qiye.module.todo.widget.AlarmDialog;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.req.SetTaskAlarmReqInfo;
import im.yixin.b.qiye.network.http.trans.DeleteTaskTrans;
import im.yixin.b.qiye.network.http.trans.SetTaskAlarmTrans;
import im.yixin.b.qiye.network.http.trans.SetTaskLabelsTrans;
import im.yixin.b.qiye.network.http.trans.UrgeTaskTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class TasksFragment extends TFragment implements ViewHolderProvider {

    /**
     * Set at the end of view setup. refreshTasks ignores data until it is true, because the list,
     * adapter and empty-hint views don't exist before onViewCreated.
     */
    private boolean mInit;

    protected ListView mTasksListView;
    private LinearLayout mEmptyView;

    protected TasksAdapter mTasksAdapter;

    /**
     * Task whose label is being changed; onActivityResult reads its id when a label comes back
     * under request code 1.
     */
    private Task mRetypeTask;

    public static TasksFragment newInstance() {
        Bundle arguments = new Bundle();
        TasksFragment tasksFragment = new TasksFragment();
        tasksFragment.setArguments(arguments);
        return tasksFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_tasks, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTasksListView = (ListView) findView(R.id.task_list);
        // The listener is applied only here, so setOnScrollListener must be called before the view
        // is created for it to take effect.
        if (mOnScrollListener != null) {
            mTasksListView.setOnScrollListener(mOnScrollListener);
        }

        mEmptyView = (LinearLayout) findView(R.id.ll_empty);
        // The list shows mEmptyView instead of rows whenever the adapter has no items.
        mTasksListView.setEmptyView(mEmptyView);

        // Starts with an empty list. Rows are filled later by notifyDataSetChanged, which changes
        // this same list in place.
        mTasksAdapter = new TasksAdapter(view.getContext(), new ArrayList<>(), this);
        mTasksAdapter.setTaskListener(new TasksAdapter.TaskListener() {
            @Override
            public void onChangeTask(final int position, final Task task, int type) {
                // type is the action code from the row. Each branch that starts a request first
                // shows a loading dialog and keeps the transaction, so onReceiveRemote can match
                // its reply.
                switch (type) {
                    case 2: // alarm
                        new AlarmDialog(getContext(), task) {
                            @Override
                            public void onPositionBtnClicked(long alarm, int remind) {
                                super.onPositionBtnClicked(alarm, remind);
                                LoadingDialog.show(getContext());
                                // alarm == 0 is passed as the extra flag, so a zero time from the
                                // dialog sends that flag as true.
                                mFNHttpsTrans = FNHttpClient.setTaskAlarm(task.getId(), alarm, alarm == 0, remind);
                            }
                        }.show();
                        break;
                    case 4: // doing
                    case 5: // done
                        LoadingDialog.show(getContext());
                        // The row code is mapped to a server status: 4 sends 3 and 5 sends 2.
                        mFNHttpsTrans = FNHttpClient.setTaskStatus(task.getId(), type == 4 ? 3 : 2);
                        break;
                    case 3: // urge
                        LoadingDialog.show(getContext());
                        mFNHttpsTrans = FNHttpClient.urgeTask(task.getId());
                        break;
                    case 1: // delete
                        // Only the sender may delete. The sender id is compared as a string with
                        // the current account; anyone else gets a toast and no confirm dialog.
                        if (TextUtils.equals(String.valueOf(task.getSender()), AppState.getAccount())) {
                            ConfirmDialog.create(getActivity(),
                                    getString(R.string.task_delete_confirm_title),
                                    getString(R.string.task_delete_confirm_msg),
                                    false,
                                    new ConfirmDialog.ConfirmListener() {
                                        @Override
                                        public void doOkAction() {
                                            LoadingDialog.show(getActivity());
                                            mFNHttpsTrans = TasksRemote.deleteTask(task.getId());
                                        }

                                        @Override
                                        public void doCancelAction() {

                                        }
                                    }).show();
                        } else {
                            ToastUtils.showToast(getActivity(), AppState.getStringRes(R.string.auto_gen_stringid852));
                        }
                        break;
                }
            }
        });
        mTasksListView.setAdapter(mTasksAdapter);

        // Fixed footer row below the list; see setFooterView.
        setFooterView();

        // Set before the parent's updateTasks runs, so any refreshTasks call from that point on
        // reaches the adapter instead of being dropped.
        mInit = true;

        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof TodoFragment) {// task list on todo page

            TodoFragment todoFragment = (TodoFragment) parentFragment;
            todoFragment.updateTasks();

            findView(R.id.add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    todoFragment.addTask();
                }
            });
        }
    }

    /**
     * Appends one footer line of grey, centred 14sp text under the last row. Its height of 200 is
     * in pixels, since AbsListView.LayoutParams takes raw pixels.
     */
    private void setFooterView() {
        TextView textView = new TextView(getContext());
        textView.setText(AppState.getStringRes(R.string.auto_gen_stringid857));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_black_ff999999));
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200);
        textView.setLayoutParams(layoutParams);
        mTasksListView.addFooterView(textView);
    }

    /**
     * Replaces the adapter's contents in place, with clear then addAll on the adapter's own list,
     * and redraws. The passed list itself is not kept, so later changes to it don't show.
     */
    protected void notifyDataSetChanged(List<Task> tasks) {
        mTasksAdapter.getItems().clear();
        mTasksAdapter.getItems().addAll(tasks);
        mTasksAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1: // label picked for the task
                // Expects the picked Label as a serializable extra under "label". The label
                // request then goes out for mRetypeTask's id.
                Label label = (Label) data.getSerializableExtra("label");
                LoadingDialog.show(getContext());
                mFNHttpsTrans = FNHttpClient.setTaskLabel(
                        mRetypeTask.getId(),
                        label.getId());
                break;
        }
    }

    /**
     * Picks the empty-state hint from the label: three system labels each get their own text, and
     * any other label keeps the default. The empty-action view is shown only while the default
     * hint is in use. For example, a user label gets the default text plus the action, while
     * DISPATCH_FROM_ME hides the action.
     */
    public void refreshTasks(List<Task> tasks, Label label) {

        // Calls made before onViewCreated are dropped, not queued.
        if (mInit) {

            String hintAction = AppState.getStringRes(R.string.auto_gen_stringid858);
            if (label.getId() == SystemLabelType.DISPATCH_FROM_ME.id) {
                hintAction = AppState.getStringRes(R.string.auto_gen_stringid859);
            } else if (label.getId() == SystemLabelType.MY_TASK.id) {
                hintAction = AppState.getStringRes(R.string.auto_gen_stringid860);
            } else if (label.getId() == SystemLabelType.COPY_TO_ME.id) {
                hintAction = AppState.getStringRes(R.string.auto_gen_stringid861);
            }
            ((TextView) findView(R.id.empty_hint)).setText(hintAction);
            findView(R.id.empty_action).setVisibility(AppState.getStringRes(R.string.auto_gen_stringid858).equals(hintAction) ? View.VISIBLE : View.GONE);

            notifyDataSetChanged(tasks);
        }
    }

    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        Task task = mTasksAdapter.getItems().get(position);
        // content type 2 is audio
        if (task.getContentType() == 2) {
            return AudioViewHolder.class;
        } else {
            return TextViewHolder.class;
        }
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct holder classes that viewHolderAtPosition can return.
        return 2;
    }

    /**
     * Most recent request started from this fragment. Starting a new request replaces it, and any
     * reply that same() doesn't match to it is ignored.
     */
    private FNHttpsTrans mFNHttpsTrans;

    @Override
    public void onReceiveRemote(Remote r) {
        if (r.getAction() == 2133) { // delete task
            DeleteTaskTrans trans = (DeleteTaskTrans) r.getPayload();
            if (trans.same(mFNHttpsTrans)) {
                LoadingDialog.dismiss();
                if (trans.isSuccess()) {
                    ToastUtils.showToast(getActivity(), AppState.getStringRes(R.string.teamsns_remove_feed_success));
                } else {
                    HttpResHintUtils.showHint(getActivity(), trans);
                }
            }
        } else if (r.getAction() == 2139) { // set task labels
            SetTaskLabelsTrans trans = (SetTaskLabelsTrans) r.getPayload();
            if (trans.same(mFNHttpsTrans)) {
                LoadingDialog.dismiss();
                if (trans.isSuccess()) {
                    ToastUtils.showToast(getActivity(), AppState.getStringRes(R.string.auto_gen_stringid758));

                } else {
                    HttpResHintUtils.showHint(getActivity(), trans);
                }
            }
        } else if (r.getAction() == 2138) { // set task status
            // Status changes only close the loading dialog; no toast is shown on success or
            // failure.
            FNHttpsTrans trans = (FNHttpsTrans) r.getPayload();
            if (trans.same(mFNHttpsTrans)) {
                LoadingDialog.dismiss();
            }
        } else if (r.getAction() == 2137) { // set task alarm

            SetTaskAlarmTrans trans = (SetTaskAlarmTrans) r.getPayload();
            if (trans.same(mFNHttpsTrans)) {
                LoadingDialog.dismiss();
                if (trans.isSuccess()) {
                    // The toast depends on the timetag sent in the request: non-zero picks one
                    // message and zero picks the other.
                    String tips = AppState.getStringRes(((SetTaskAlarmReqInfo) trans.getReqData()).getTimetag() != 0 ?
                            R.string.auto_gen_stringid368 : R.string.auto_gen_stringid369);
                    ToastUtils.showToast(getContext(), tips);

                } else {
                    HttpResHintUtils.showHint(getContext(), trans);
                }
            }

        } else if (r.getAction() == 2178) { // urge task
            UrgeTaskTrans trans = (UrgeTaskTrans) r.getPayload();
            if (trans.same(mFNHttpsTrans)) {
                LoadingDialog.dismiss();
                if (trans.isSuccess()) {
                    ToastUtils.showToast(getActivity(), AppState.getStringRes(R.string.auto_gen_stringid371));

                } else {
                    HttpResHintUtils.showHint(getActivity(), trans);
                }
            }
        }

    }

    /**
     * Applied to the list only in onViewCreated.
     */
    private AbsListView.OnScrollListener mOnScrollListener;

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

}
