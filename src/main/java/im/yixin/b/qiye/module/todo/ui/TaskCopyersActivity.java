/*
 * Shows a task's copy recipients and, for the sender of an unfinished task, lets them pick a new
 * set through the member selector. initViews reads the task from the "task" extra, adds the button
 * and a UsersFragment, and update fills the fragment from the task's copyers. The selector returns
 * to onActivityResult under request code 4, where getSelectUsers turns the choice into numeric ids
 * and FNHttpClient.changeTask sends a copy of the task carrying them. A matching success reply
 * replaces mTask and refreshes the list, and onBackPressed hands the new task back only if some
 * change succeeded.
 */
package im.yixin.b.qiye.module.todo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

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
 * 抄送人设置
 */
public class TaskCopyersActivity extends TActionBarActivity {

    /**
     * The caller receives the result under request code 5; the "task" extra must be present, since
     * initViews dereferences it directly.
     */
    public static void start(Activity activity, Task task) {
        Intent intent = new Intent(activity, TaskCopyersActivity.class);
        intent.putExtra("task", task);
        activity.startActivityForResult(intent, 5);
    }

    private UsersFragment mUsersFragment;

    Task mTask;
    /**
     * Reused buffer that update clears and refills each time rather than allocating a new list per
     * refresh.
     */
    ArrayList<Long> mCopyerUsers = new ArrayList<>();

    private FNHttpsTrans mFNHttpsTrans;
    /**
     * Set only by a successful change reply; onBackPressed checks it to decide whether to return a
     * result.
     */
    private boolean mCopyerChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_task_copyers);
        findViews();
        setViewListeners();
        initViews();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.getAction()) {
            case 2132: {
                FNHttpsTrans trans = (FNHttpsTrans) remote.getPayload();
                // Replies for other transactions are ignored, so only this screen's latest request
                // dismisses the loading dialog.
                if (trans.same(mFNHttpsTrans)) {
                    LoadingDialog.dismiss();
                    if (trans.isSuccess()) {
                        mCopyerChanged = true;
                        ToastUtils.showToast(getContext(), AppState.getStringRes(R.string.add_success));
                        mTask = (Task) trans.getResData();
                        update();
                    } else {
                        HttpResHintUtils.showHint(getContext(), trans);
                    }
                }
            }
            break;
        }
    }

    private void findViews() {

    }

    private void setViewListeners() {

    }

    private void initViews() {
        mTask = (Task) getIntent().getSerializableExtra("task");
        // The sender id is turned into a string to compare with the logged-in account, so the add
        // button appears only for the task's sender, and only while the task is not complete.
        boolean isSender = TextUtils.equals(String.valueOf(mTask.getSender()), AppState.getAccount());
        boolean completed = mTask.complete();

        if (isSender && !completed) {
            ActionBarHelper.addRightTextButton(this, AppState.getStringRes(R.string.create_normal_team), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addUserForTask(false);
                }
            });
        }

        mUsersFragment = UsersFragment.newInstance();
        addFragment(mUsersFragment);
        // Posted to the handler rather than called right after addFragment, so the first update
        // runs on a later message.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                update();
            }
        });
    }

    private void update() {
        mCopyerUsers.clear();
        if (mTask.getCopyers() != null)
            mCopyerUsers.addAll(mTask.getCopyers());
        mUsersFragment.update(mCopyerUsers, "");
    }

    /**
     * With isCreateTeam false, as used here, current copyers are preselected while receivers and
     * finished receivers are uneditable; true swaps those two roles and launches with request code
     * 3 instead of 4.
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
     * 如果有数据更新，返回新的task数据
     */
    @Override
    public void onBackPressed() {
        if (mCopyerChanged) {
            Intent intent = new Intent();
            intent.putExtra("task", mTask);
            setResult(Activity.RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Only request code 4, the code addUserForTask(false) launches with, triggers a change
        // request.
        if (requestCode == 4) {
            List<Long> select = getSelectUsers();
            // Changes go on a clone, so mTask keeps the old copyers until a success reply replaces
            // it.
            Task task = mTask.clone();
            task.setCopyers(select);
            LoadingDialog.show(getContext());
            mFNHttpsTrans = FNHttpClient.changeTask(task);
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
        // When the first result has type 2, its id is used as a team id and expanded to members;
        // any other selection is read from the "guids" string list of the cached selector intent.
        if (selected != null && selected.size() > 0 && types.get(0) == 2) {
            String tid = selected.get(0);
            Team team = TeamCache.getInstance().getTeam(tid);
            List<TeamMember> tms = TeamCache.getInstance().getMembersInTeam(tid);
            // Members are expanded only when the cached member list size matches the team's member
            // count; otherwise no ids come from the team. The current account is skipped and
            // members without a cached contact are dropped.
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
        List<Long> select = new ArrayList<>();
        // Ids are parsed to longs; zero and unparsable ids are left out, so ["12", "0", "x"] gives
        // [12].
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
