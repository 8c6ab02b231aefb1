/*
 * Shows a task's receivers split into those not yet done and those done, with a radio group
 * switching between the two lists, and lets the sender of an unfinished task pick a new set of
 * receivers. findViews must run before setViewListeners and initViews, since both use the views it
 * binds. updateTaskReceiverNum copies the task's two lists into fields and writes their sizes into
 * the tab labels, and setMode pushes the chosen list into the UsersFragment. A selection returned
 * under request code 3 is sent with FNHttpClient.changeTask; a matching success reply replaces
 * mTask, refreshes counts and the current tab, and marks the task as changed for onBackPressed.
 */
package im.yixin.b.qiye.module.todo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.biz.qiye.module.selector.SelectorHelper;
import im.yixin.biz.qiye.module.selector.SelectorOptions;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务负责人/任务参与者
 */
public class TaskReceiversActivity extends TActionBarActivity {

    /**
     * The result comes back to the caller under request code 6, and the "task" extra must be
     * present because initViews reads it without a null check.
     */
    public static void start(Activity activity, Task task) {
        Intent intent = new Intent(activity, TaskReceiversActivity.class);
        intent.putExtra("task", task);
        activity.startActivityForResult(intent, 6);
    }

    private RadioGroup mGroupView;
    private RadioButton mUncompleteView;
    private RadioButton mCompleteView;
    private View mUncompleteLineView;
    private View mCompleteLineView;
    private UsersFragment mUsersFragment;

    Task mTask;
    /**
     * Both lists are refilled in place by updateTaskReceiverNum, so setMode can hand them to the
     * fragment without rebuilding them.
     */
    ArrayList<Long> mUncompleteUsers = new ArrayList<>();
    ArrayList<Long> mCompleteUsers = new ArrayList<>();
    /**
     * Remembers the shown tab so a refresh after a change reply reopens the same one; it starts
     * false, so the unfinished list shows first.
     */
    private boolean mCompleteModeSelected;
    /**
     * Only a successful change reply sets this; without it, pressing back leaves no result.
     */
    private boolean mReceiverChanged;

    private FNHttpsTrans mFNHttpsTrans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_task_receivers);
        findViews();
        setViewListeners();
        initViews();
    }

    private void initViews() {
        mTask = (Task) getIntent().getSerializableExtra("task");

        // The sender id is stringified and compared to the logged-in account, and the button is
        // added only for the sender while the task is incomplete.
        boolean isSender = TextUtils.equals(String.valueOf(mTask.getSender()), AppState.getAccount());
        boolean completed = mTask.complete();

        if (isSender && !completed) {
            ActionBarHelper.addRightTextButton(this, AppState.getStringRes(R.string.create_normal_team), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addUserForTask(true);
                }
            });
        }

        // Counts are written before the fragment exists, since this step touches only the radio
        // buttons.
        updateTaskReceiverNum();
        mUsersFragment = UsersFragment.newInstance();
        addFragment(mUsersFragment);
        // The first setMode is posted to the handler instead of running directly after
        // addFragment, so the fragment is filled on a later message.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                setMode(mCompleteModeSelected);
            }
        });
    }

    private void updateTaskReceiverNum() {
        mUncompleteUsers.clear();
        if (mTask.getReceivers() != null)
            mUncompleteUsers.addAll(mTask.getReceivers());
        mCompleteUsers.clear();
        if (mTask.getReceiversDone() != null)
            mCompleteUsers.addAll(mTask.getReceiversDone());
        // Each label string is a format pattern that receives the list size; with 3 unfinished
        // receivers, the pattern is filled with 3.
        mUncompleteView.setText(String.format(AppState.getStringRes(R.string.auto_gen_stringid853), mUncompleteUsers.size()));
        mCompleteView.setText(String.format(AppState.getStringRes(R.string.auto_gen_stringid854), mCompleteUsers.size()));
    }

    private void setViewListeners() {
        mGroupView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than complete_view selects the unfinished list.
                boolean completeModeSelected = checkedId == R.id.complete_view;
                setMode(completeModeSelected);
            }
        });
    }

    /**
     * Called here with isCreateTeam true: existing receivers, done or not, are preselected and
     * copyers are uneditable; the selector then returns under request code 3.
     */
    private void addUserForTask(boolean isCreateTeam) {
        List<String> preSelectIds = null;
        List<String> uneditableIds = null;
        if (mTask != null) {
            preSelectIds = new ArrayList<>();
            uneditableIds = new ArrayList<>();
            List<Long> receivers = mTask.getReceivers();
            if (receivers != null) {
                for (Long userId : receivers) {
                    if (isCreateTeam) {
                        preSelectIds.add(userId.toString());
                    } else {
                        uneditableIds.add(userId.toString());
                    }
                }
            }
            List<Long> done = mTask.getReceiversDone();
            if (done != null) {
                for (Long userId : done) {
                    if (isCreateTeam) {
                        preSelectIds.add(userId.toString());
                    } else {
                        uneditableIds.add(userId.toString());
                    }
                }
            }
            List<Long> copyers = mTask.getCopyers();
            if (copyers != null) {
                for (Long userId : copyers) {
                    if (isCreateTeam) {
                        uneditableIds.add(userId.toString());
                    } else {
                        preSelectIds.add(userId.toString());
                    }
                }
            }
        }

        SelectorOptions selectorOptions = SelectorFactory.createMeetingSelector(isCreateTeam, null, preSelectIds, uneditableIds);
        SelectorFactory.launch(getContext(), selectorOptions, isCreateTeam ? 3 : 4);
    }

    /**
     * Swaps which underline is visible and passes the matching list plus a tab-specific string to
     * the fragment; INVISIBLE keeps the hidden line's space, so the layout does not shift.
     */
    private void setMode(boolean completeModeSelected) {
        mCompleteModeSelected = completeModeSelected;
        if (completeModeSelected) {
            mUncompleteLineView.setVisibility(View.INVISIBLE);
            mCompleteLineView.setVisibility(View.VISIBLE);
            mUsersFragment.update(mCompleteUsers, AppState.getStringRes(R.string.auto_gen_stringid855));
        } else {
            mUncompleteLineView.setVisibility(View.VISIBLE);
            mCompleteLineView.setVisibility(View.INVISIBLE);
            mUsersFragment.update(mUncompleteUsers, AppState.getStringRes(R.string.auto_gen_stringid856));
        }
    }

    private void findViews() {
        mGroupView = (RadioGroup) findViewById(R.id.group_view);
        mUncompleteView = (RadioButton) findViewById(R.id.uncomplete_view);
        mCompleteView = (RadioButton) findViewById(R.id.complete_view);
        mUncompleteLineView = findViewById(R.id.uncomplete_line_view);
        mCompleteLineView = findViewById(R.id.complete_line_view);
    }

    /**
     * 如果有数据更新，返回新的task数据
     */
    @Override
    public void onBackPressed() {
        if (mReceiverChanged) {
            Intent intent = new Intent();
            intent.putExtra("task", mTask);
            setResult(Activity.RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.getAction()) {
            case 2132: {
                FNHttpsTrans trans = (FNHttpsTrans) remote.getPayload();
                // Replies for other transactions leave the dialog and the screen's state
                // untouched.
                if (trans.same(mFNHttpsTrans)) {
                    LoadingDialog.dismiss();
                    if (trans.isSuccess()) {
                        mReceiverChanged = true;
                        ToastUtils.showToast(getContext(), AppState.getStringRes(R.string.add_success));
                        mTask = (Task) trans.getResData();
                        updateTaskReceiverNum();
                        setMode(mCompleteModeSelected);
                    } else {
                        HttpResHintUtils.showHint(getContext(), trans);
                    }
                }
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Unlike the copyers screen, the new receivers are set on mTask itself before the request,
        // not on a clone.
        if (requestCode == 3) {
            List<Long> select = getSelectUsers();
            mTask.setNewReceivers(select);
            LoadingDialog.show(getContext());
            mFNHttpsTrans = FNHttpClient.changeTask(mTask);
        }
    }

    /**
     * 返回所有已选择的联系人Id
     */
    private List<Long> getSelectUsers() {
        List<String> idList = new ArrayList<>();
        Intent intent = SelectorHelper.getCachedIntent();
        List<String> selected = SelectorHelper.getResultDataIds();
        List<Integer> types = SelectorHelper.getResultDataTypes();
        // A first result of type 2 is treated as a team id and expanded to its members, skipping
        // the current account and members without a cached contact. This happens only when the
        // cached member list size equals the team's member count; any other selection takes ids
        // from the cached intent's "guids" list.
        if (selected != null && selected.size() > 0 && types.get(0) == 2) {
            String tid = selected.get(0);
            Team team = TeamCache.getInstance().getTeam(tid);
            List<TeamMember> tms = TeamCache.getInstance().getMembersInTeam(tid);
            if (team.getMemberCount() == tms.size()) {
                for (TeamMember tm : tms) {
                    if (tm.getAccount().equals(AppState.getAccount())) {
                        continue;
                    }
                    Contact contact = ContactsDataCache.getInstance().getContact(tm.getAccount());
                    if (contact != null) {
                        idList.add(contact.getGuid());
                    }
                }
            }
        } else {
            ArrayList<String> userIdList = intent.getStringArrayListExtra("guids");
            if (userIdList != null) {
                idList.addAll(userIdList);
            }
        }
        // Each id is parsed to a long; zero and non-numeric ids are dropped, so ["7", "0", "abc"]
        // yields [7].
        List<Long> select = new ArrayList<>();
        for (String id : idList) {
            try {
                long guid = Long.parseLong(id);
                if (guid != 0) {
                    select.add(guid);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return select;
    }
}
