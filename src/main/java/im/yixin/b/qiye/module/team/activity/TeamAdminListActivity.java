/*
 * Lists the ordinary managers of one team, sorted by display name, and removes a tapped manager
 * after a confirmation dialog; the action-bar button opens an admin picker for the same team.
 * onCreate builds the adapter over the managers list before the views, so the ListView binds to
 * that exact list object. loadManagers later refills the list in place and notifies the adapter.
 * The team id arrives in the "EXTRA_ID" extra written by start, and a remote event with what 10000
 * and action 10003 reloads the list from TeamCache.
 */
package im.yixin.b.qiye.module.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.common.util.CollationUtil;
import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.display.TeamApi;
import im.yixin.b.qiye.module.team.member.MemberItemViewHolder;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Team admin list
 */
public class TeamAdminListActivity extends TActionBarActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, ViewHolderProvider {

    private ListView listView;
    private BaseListAdapter<TeamMember> adapter;

    private TextView actionButton;

    private String teamId;

    private TeamMember selectedMember;

    /**
     * Owned by this activity and shared with the adapter, so it must be cleared and refilled,
     * never reassigned, or the list would keep drawing the old object.
     */
    private List<TeamMember> managers = new ArrayList<>();

    /**
     * Puts the team id under "EXTRA_ID", the key loadTeamId reads back.
     */
    public static void start(Context context, String teamId) {
        Intent intent = new Intent(context, TeamAdminListActivity.class);
        intent.putExtra("EXTRA_ID", teamId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_admin_list);
        initAdapter();
        initViews();
        // loadTeamId must run before loadManagers, because loadManagers queries the cache with
        // teamId.
        loadTeamId();
        loadManagers();
    }

    private void loadTeamId() {
        teamId = getIntent().getStringExtra("EXTRA_ID");
    }

    /**
     * Filters the cached members to type Manager only, so the owner and normal members are left
     * out, then sorts them by show name. If the cache returns null, the current list and adapter
     * are left untouched.
     */
    private void loadManagers() {
        List<TeamMember> members = TeamCache.getInstance().getMembersInTeam(teamId);
        if (members != null) {
            managers.clear();
            for (TeamMember member : members) {
                if (member.getType() == TeamMemberType.Manager) {
                    managers.add(member);
                }
            }
            // Looks up both show names on every comparison and orders them with CollationUtil,
            // which decides the display order of names.
            Collections.sort(managers, new Comparator<TeamMember>() {
                @Override
                public int compare(TeamMember lhs, TeamMember rhs) {
                    String lname = TeamCache.getInstance().getShowName(teamId, lhs.getAccount());
                    String rname = TeamCache.getInstance().getShowName(teamId, rhs.getAccount());
                    return CollationUtil.compare(lname, rname);
                }
            });

            adapter.notifyDataSetChanged();
        }
    }

    private void initAdapter() {
        // Passes this activity as the ViewHolderProvider, so every row is built by
        // MemberItemViewHolder.
        adapter = new BaseListAdapter<TeamMember>(this, managers, this);
    }

    private void initViews() {
        listView = (ListView) findView(R.id.lv_team_admin);
        View emptyView = findView(R.id.empty_view);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Any tap on this button goes to onClick, which launches the admin selector.
        actionButton = (TextView) ActionBarHelper.inflateRightButton(this, R.layout.action_right_text_button);
        actionButton.setText(AppState.getStringRes(R.string.create_normal_team));
        actionButton.setOnClickListener(this);
    }

    /**
     * ************************************* 列表项处理 *************************************
     */
    @Override
    public int getViewTypeCount() {
        // Every row uses one holder type, matching viewHolderAtPosition.
        return 1;
    }

    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        return MemberItemViewHolder.class;
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Only action 10003 under what 10000 triggers a reload; other events are ignored.
        if (remote.getWhat() == 10000) {
            switch (remote.getAction()) {
                case 10003:
                    loadManagers();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int requestCode = 100;
        // Starts the admin picker for this team with request code 100.
        SelectorFactory.launch(this, SelectorFactory.createAdminPickerSelector(teamId), requestCode);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Kept in a field because the dialog callback reads it later, after this method returns.
        selectedMember = managers.get(position);
        confirmRemove();
    }

    private void confirmRemove() {
        // On OK, sends a single-account list to TeamApi.removeManagers; cancel does nothing. This
        // method does not edit managers; in this class the list is reloaded only in onCreate and
        // on the 10003 remote event.
        ConfirmDialog.create(this, "", AppState.getStringRes(R.string.auto_gen_stringid793), true,
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void doOkAction() {
                        List<String> accounts = new ArrayList<>();
                        accounts.add(selectedMember.getAccount());
                        TeamApi.removeManagers(TeamAdminListActivity.this, teamId, accounts);
                    }

                    @Override
                    public void doCancelAction() {
                    }
                }).show();
    }
}
