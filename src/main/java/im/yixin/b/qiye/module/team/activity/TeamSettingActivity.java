/*
 * Team management screen driven by the TeamMember passed in the intent. The team is read from
 * TeamCache by that member's tid, and three switches are set from it. The owner-only section is
 * shown only to owners, and the invite-mode section to owners and managers. Switch changes go
 * straight to TeamApi; replies 10011, 10018 and 10019 re-read the cache and reset the switches.
 * Owner transfer runs from the selector (request 1) to a confirm dialog, then to the server check
 * checkChangeOwner, and on a successful 2018 reply to TeamApi.transferTeam.
 */
package im.yixin.b.qiye.module.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.widget.SwitchButton;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.biz.qiye.module.selector.SelectorHelper;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.display.TeamApi;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.CheckChangeOwnerTrans;
import im.yixin.qiye.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 群管理首页
 */
public class TeamSettingActivity extends TActionBarActivity implements View.OnClickListener, SwitchButton.OnChangeListener {
    /**
     * Role checks and the current-owner account used in a transfer all come from this object as
     * passed in; it is not reloaded later.
     */
    private TeamMember member;
    private Team team;

    private SwitchButton onlyAdminInviteSwitch;
    private SwitchButton optSwitch;
    private SwitchButton muteSwitch;

    public static void start(Activity activity, TeamMember updateMember, int requestCode) {
        Intent intent = new Intent(activity, TeamSettingActivity.class);
        intent.putExtra("EXTRA_DATA", updateMember);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_setting);
        loadTeam();
        initSwitches();
    }

    private void loadTeam() {
        member = (TeamMember) getIntent().getSerializableExtra("EXTRA_DATA");
        // Requires the team to be in TeamCache; later code reads team without null checks.
        team = TeamCache.getInstance().getTeam(member.getTid());
    }

    private void initSwitches() {
        // Each switch is given its state before the listeners are attached, so setting the initial
        // values does not send API calls.
        muteSwitch = findSwitch(R.id.item_mute);
        muteSwitch.setChecked(TeamApi.isMuted(team));
        onlyAdminInviteSwitch = findSwitch(R.id.item_only_admin_invite);
        onlyAdminInviteSwitch.setChecked(team.getTeamInviteMode() == TeamInviteModeEnum.Manager);
        optSwitch = findSwitch(R.id.item_opt);
        optSwitch.setChecked(TeamApi.isPullMsg(team));
        findViewById(R.id.item_set_admin).setOnClickListener(this);
        findViewById(R.id.item_transfer_owner).setOnClickListener(this);
        muteSwitch.setOnChangedListener(this);
        onlyAdminInviteSwitch.setOnChangedListener(this);
        optSwitch.setOnChangedListener(this);
        findViewById(R.id.owner_setting_container).setVisibility(isOwner() ? View.VISIBLE : View.GONE);
        // The section is hidden only when the member is neither owner nor manager.
        findViewById(R.id.invite_mode_container).setVisibility(!isOwner() && !isManager() ? View.GONE : View.VISIBLE);
        // Maps row ids to title strings. HashMap order does not matter because each entry writes
        // only its own row.
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        map.put(R.id.item_mute, R.string.team_setting_mute_all);
        map.put(R.id.item_only_admin_invite, R.string.team_setting_invite_only_admin);
        map.put(R.id.item_set_admin, R.string.team_setting_set_admin);
        map.put(R.id.item_transfer_owner, R.string.team_setting_transfer_owner);
        map.put(R.id.item_opt, R.string.pullmsg_when_enter_team);

        Set<Integer> keys = map.keySet();
        for (Integer key : keys) {
            Integer value = map.get(key);
            // setItemTitle also makes this activity the click listener of every row, but onClick
            // acts only on the set-admin and transfer rows.
            setItemTitle(key, getString(value));
        }
    }

    /**
     * Always true, so setItemTitle never hides a row.
     */
    private boolean isItemEnabled(int id) {
        return true;
    }

    /**
     * Re-reads the team because a reply means cached state may have changed, and resets all three
     * switches from it.
     */
    private void refreshSettings() {
        team = TeamCache.getInstance().getTeam(member.getTid());
        muteSwitch.setChecked(TeamApi.isMuted(team));
        optSwitch.setChecked(TeamApi.isPullMsg(team));
        onlyAdminInviteSwitch.setChecked(team.getTeamInviteMode() == TeamInviteModeEnum.Manager);
    }

    private boolean isOwner() {
        return member.getType() == TeamMemberType.Owner;
    }

    private boolean isManager() {
        return member.getType() == TeamMemberType.Manager;
    }

    private void setItemTitle(int viewResId, String title) {
        View view = findViewById(viewResId);
        if (view != null) {
            if (isItemEnabled(viewResId)) {
                ((TextView) view.findViewById(R.id.item_title)).setText(title);
                view.setOnClickListener(this);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        int action = remote.getAction();
        switch (action) {
            case 10011:
            case 10018:
            case 10019:
                refreshSettings();
                break;
            case 2018:
                CheckChangeOwnerTrans trans = (CheckChangeOwnerTrans) remote.getPayload();
                HttpResHintUtils.showHint(this, trans);
                if (trans.isSuccess()) {
                    // newOwnerId was stored in onActivityResult before the check was sent, and
                    // member.getAccount() is passed as the current owner.
                    TeamApi.transferTeam(this, member.getTid(), newOwnerId, member.getAccount(), false, true);
                } else {
                    LoadingDialog.dismiss();
                }
                break;
        }
    }

    /**
     * Every setting row layout must contain an item_switch_btn child.
     */
    private SwitchButton findSwitch(int viewId) {
        View view = findViewById(viewId);
        return (SwitchButton) view.findViewById(R.id.item_switch_btn);
    }

    @Override
    public void OnChanged(View view, boolean checkState) {
        if (view == muteSwitch) {
            setMuteAll(checkState);
        } else if (view == onlyAdminInviteSwitch) {
            setInviteModeOnlyAdmin(checkState);
        } else if (view == optSwitch) {
            setPullMsgOnEnter(checkState);
        }
    }

    private void setPullMsgOnEnter(boolean checkState) {
        TeamApi.setPullMsg(this, team, checkState);
    }

    private void setInviteModeOnlyAdmin(boolean checkState) {
        TeamApi.setInviteMode(this, member.getTid(), checkState);
    }

    private void setMuteAll(boolean checkState) {
        TeamApi.setMuted(this, team, checkState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_set_admin:
                TeamAdminListActivity.start(this, member.getTid());
                break;
            case R.id.item_transfer_owner:
                // Request code 1 is the value onActivityResult tests.
                SelectorFactory.launch(this, SelectorFactory.createOwnerSelector(member.getTid()), 1);
                break;
        }
    }

    String newOwnerId;
    String newOwnerName;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Takes only the first selected id and name; at least one result must exist.
            newOwnerId = SelectorHelper.getResultDataIds().get(0);
            newOwnerName = SelectorHelper.getResultDataNames().get(0);
            confirmTransferOwner();
        }
    }

    private void confirmTransferOwner() {
        // The prompt is a string resource followed by the new owner's name and "吗？".
        ConfirmDialog.create(this, "", AppState.getStringRes(R.string.auto_gen_stringid795) + newOwnerName
                + "吗？", true, new ConfirmDialog.ConfirmListener() {

            @Override
            public void doOkAction() {
                // newOwnerId must be numeric, since Integer.valueOf throws NumberFormatException
                // otherwise.
                FNHttpClient.checkChangeOwner(Integer.valueOf(newOwnerId));
                // In this class the dialog is dismissed only on a failed 2018 reply.
                LoadingDialog.show(TeamSettingActivity.this, "");
            }

            @Override
            public void doCancelAction() {
            }
        }).show();
    }
}
