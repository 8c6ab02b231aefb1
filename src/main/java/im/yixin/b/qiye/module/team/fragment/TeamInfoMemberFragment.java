/*
 * Shows a team's members as a small grid of at most ten cells, backed by TeamCache.
 * onActivityCreated reads the team id from the arguments and builds the adapter over the shared
 * items list. loadMembers then either asks the cache to fetch the full roster or hands the cached
 * list to updateMembers, which sorts it, checks whether the current account is owner or manager,
 * and rebuilds items. Remote events re-run loading or rebuilding. The adapter calls back into this
 * fragment to add members, open a member profile, or open the full list with the self member found
 * during the last rebuild.
 */
package im.yixin.b.qiye.module.team.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.module.team.adapter.TeamMemberAdapter;
import im.yixin.b.qiye.module.team.member.TeamMemberInfoViewHolder;
import im.yixin.b.qiye.module.team.activity.TeamMemberListActivity;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TeamInfoMemberFragment extends TFragment implements ViewHolderProvider,
        TeamMemberAdapter.ActionListener, TeamMemberAdapter.Callback2,
        TeamMemberInfoViewHolder.MemberClickListener {
    private GridView gridView;
    private TeamMemberAdapter adapter;
    private String teamId;
    /**
     * This is the same list object the adapter holds, so updateMembers clears and refills it in
     * place and then notifies the adapter; assigning a new list would leave the grid showing the
     * old one.
     */
    private List<TeamMemberAdapter.Item> items;
    private List<TeamMember> members;

    private TeamMember selfMember;
    private boolean isSelfAdmin = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.team_info_member_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // find views
        gridView = (GridView) getView().findViewById(R.id.team_member_gridview);
        // This must be set before initAdapter and loadMembers, because the cache lookups and the
        // member items both use it.
        teamId = getArguments().getString("EXTRA_ID");

        initAdapter();
        loadMembers();
    }

    private void initAdapter() {
        items = new ArrayList<>();
        adapter = new TeamMemberAdapter(getActivity(), items, this, this, this);
        adapter.setSelected(this);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote.getWhat() == 10000) {
            switch (remote.getAction()) {
                case 2081:
                case 10003:
                case 10004:
                case 10014:
                    loadMembers();

                    break;
                case 10005:
                    // This rebuilds from whatever TeamCache holds now, without the completeness
                    // check that loadMembers makes.
                    updateMembers(TeamCache.getInstance().getMembersInTeam(teamId));
                    break;
            }
        } else if (remote.getAction() == 7017) {
            loadMembers();
        }
    }

    private void updateMembers(List<TeamMember> memberInfos) {

        // A null or empty list leaves the grid, members, selfMember and isSelfAdmin as they were.
        if (memberInfos == null || memberInfos.size() == 0) {
            return;
        }

        // owner first, then by member type value
        Collections.sort(memberInfos, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareMembers((TeamMember) lhs, (TeamMember) rhs);
            }

            public int compareMembers(TeamMember lhs, TeamMember rhs) {
                if (lhs.getType() == TeamMemberType.Owner) {
                    return -1;
                } else if (rhs.getType() == TeamMemberType.Owner) {
                    return 1;
                }

                // Members other than the owner are ordered by ascending type value.
                return lhs.getType().getValue() - rhs.getType().getValue();
            }
        });

        members = memberInfos;
        // isSelfAdmin is reset before the scan, but selfMember is not, so selfMember keeps its
        // previous value if the current account is not in the list.
        isSelfAdmin = false;

        for (TeamMember teamMember : memberInfos) {
            if (teamMember.getAccount().equals(NimKit.getAccount())) {
                selfMember = teamMember;

                if (teamMember.getType() == TeamMemberType.Owner || teamMember.getType() == TeamMemberType.Manager) {
                    isSelfAdmin = true;
                }

                break;
            }
        }

        Team team = TeamCache.getInstance().getTeam(teamId);
        // When the invite mode is All, the ADD cell is shown to non-admins too.
        boolean isGuildAllowed = team.getTeamInviteMode() == TeamInviteModeEnum.All;
        items.clear();
        // Ten cells in total, and the optional ADD cell and the final ALL cell both come out of
        // this budget. For example, an admin in a team of 20 gets ADD, 8 members and ALL. A
        // non-admin in a team whose invite mode is not All gets 9 members and ALL.
        int maxCount = 10;

        if (isSelfAdmin || isGuildAllowed) {
            maxCount -= 1;
            items.add(new TeamMemberAdapter.Item(TeamMemberAdapter.ItemType.ADD, null, null, null));
        }

        maxCount -= 1;
        int i = 0;

        for (TeamMember teamMember : memberInfos) {
            if (i < maxCount) {
                items.add(new TeamMemberAdapter.Item(TeamMemberAdapter.ItemType.NORMAL, teamId, teamMember.getAccount(), null));
                i++;
            }
        }

        items.add(new TeamMemberAdapter.Item(TeamMemberAdapter.ItemType.ALL, null, null, null));

        adapter.notifyDataSetChanged();
    }

    private void loadMembers() {
        List<TeamMember> memberInfos = TeamCache.getInstance().getMembersInTeam(teamId);
        Team team = TeamCache.getInstance().getTeam(teamId);

        // fetch from the server when the local member list is incomplete
        if (memberInfos.size() < team.getMemberCount()) {
            TeamCache.getInstance().requestMemberList(teamId);
        } else {
            updateMembers(memberInfos);
        }
    }

    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        return TeamMemberInfoViewHolder.class;
    }

    @Override
    public boolean enabled(int position) {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getContainerId() {
        return R.id.team_info_member_container;
    }

    @Override
    public void onAddMember() {
        // The current accounts are passed to the invite selector as already selected. Before the
        // first rebuild, members is null and this list stays empty.
        List<String> selected = new ArrayList<>();
        if (members != null) {
            for (TeamMember teamMember : members) {
                selected.add(teamMember.getAccount());
            }
        }
        SelectorFactory.launch(getActivity(), SelectorFactory.createTeamInviteSelector(teamId, selected), 0);
    }

    @Override
    public void onMemberClick(String account) {
        ProfileCardActivity.start(getActivity(), account);
    }

    @Override
    public void onShowAllMembers() {
        TeamMemberListActivity.start(getContext(), teamId, selfMember);
    }
}
