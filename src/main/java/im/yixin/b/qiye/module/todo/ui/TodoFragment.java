package im.yixin.b.qiye.module.todo.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import im.yixin.b.qiye.module.main.fragment.MainTabFragment;
import im.yixin.b.qiye.module.todo.FilterType;
import im.yixin.b.qiye.module.todo.Helper;
import im.yixin.b.qiye.module.todo.SortType;
import im.yixin.b.qiye.module.todo.SystemLabelType;
import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.module.todo.data.source.LabelsManager;
import im.yixin.b.qiye.module.todo.data.source.LabelsRemote;
import im.yixin.b.qiye.module.todo.data.source.TasksManager;
import im.yixin.b.qiye.module.todo.data.source.TasksRemote;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;

import java.util.List;

/**
 * The todo page, a tab of the main screen: the labels list beside the tasks of the chosen label.
 * Both are child fragments that call back into this one; it reloads them when the task cache or
 * the labels change. Its search button searches the tasks.
 */
public class TodoFragment extends MainTabFragment {

    private LabelsFragment mLabelsFragment;
    private TasksFragment mTasksFragment;

    /** The label whose tasks are shown; starts at "all tasks". */
    private Label mSelectedLabel;

    private final Handler mTasksListener = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                updateLabels();
                updateTasks();
            }
        }
    };

    public static TodoFragment newInstance() {
        Bundle args = new Bundle();
        TodoFragment fragment = new TodoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedLabel = new Label(SystemLabelType.All.id, SystemLabelType.All.label, 0, SystemLabelType.All.iconResId);
    }

    /** The tab is first shown: the stored tasks, then the server's tasks and labels. */
    @Override
    protected void onInit() {
        TasksManager.getInstance().buildCache();
        // buildCache drops every listener: this one registers after it
        TasksManager.getInstance().registerListener(mTasksListener);
        updateLabels();
        updateTasks();
        TasksRemote.getTasks();
        LabelsRemote.getLabels();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            mLabelsFragment = LabelsFragment.newInstance();
            mTasksFragment = TasksFragment.newInstance();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.todo_labels_container, mLabelsFragment)
                    .replace(R.id.todo_tasks_container, mTasksFragment)
                    .commit();
        } else {
            mLabelsFragment = (LabelsFragment) getChildFragmentManager().findFragmentById(R.id.todo_labels_container);
            mTasksFragment = (TasksFragment) getChildFragmentManager().findFragmentById(R.id.todo_tasks_container);
        }
        view.findViewById(R.id.todo_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchTaskActivity.start(getActivity(), mSelectedLabel.getId());
            }
        });
    }

    @Override
    public void onDestroy() {
        TasksManager.getInstance().unregisterListener(mTasksListener);
        super.onDestroy();
    }

    /** Shows the tasks of the label picked in the labels list. */
    public void changeLabel(Label label, boolean fromLabelList) {
        mSelectedLabel = label;
        updateTasks();
    }

    public void updateLabels() {
        if (mLabelsFragment == null) {
            return;
        }
        List<Label> labels = LabelsManager.getInstance().getLabels(true);
        mLabelsFragment.refreshLabels(labels, mSelectedLabel);
    }

    public void updateTasks() {
        if (mTasksFragment == null) {
            return;
        }
        List<Task> tasks = TasksManager.getInstance().getTasks(mSelectedLabel.getId());
        Helper.filterAndSortTasks(tasks, FilterType.All, SortType.Default, mSelectedLabel);
        mTasksFragment.refreshTasks(tasks, mSelectedLabel);
    }

    /** New task, put in the shown label when it is a user label (the new-task screen keeps no system label). */
    public void addTask() {
        CommitTaskActivity.start(getActivity(), mSelectedLabel.getId());
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.getAction()) {
            case 2134:
            case 2135:
            case 2136:
                updateLabels();
                break;
        }
    }
}
