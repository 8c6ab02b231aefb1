/*
 * Keeps an in-memory copy of the SDK's teams and team members. Entries arrive through blocking
 * queries on a cache miss, asynchronous server requests, and the four SDK observers that
 * registerObservers(true) attaches. Teams sit in a map keyed by team id, and members in a map from
 * team id to account-keyed maps. removedTeamIds holds teams marked as quit or dismissed until a
 * later batch update brings them back. After updating the maps, each observer and request callback
 * forwards the received data through RemoteUtils with a fixed pair of codes, and the name helpers
 * combine team nicknames with the contact cache's names.
 */
package im.yixin.b.qiye.module.team.cache;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.team.display.TeamManager;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 群组数据缓存
 */
public class TeamCache {

    // data
    private Map<String, Team> teams = new ConcurrentHashMap<>();
    /**
     * A plain HashSet, so every read and write below synchronizes on the set itself.
     * addRemovedTeam adds entries and putTeams drops them when the same team arrives again.
     */
    private HashSet<String> removedTeamIds = new HashSet<>(); // 退出/解散群
    /**
     * Inner maps are created on demand by getTeamMember, putMembers and putMember.
     */
    private Map<String, Map<String, TeamMember>> teamMembers = new ConcurrentHashMap<>(); // <team id, <account, TeamMember>>

    // singleton
    private static TeamCache instance;

    /**
     * Lazily creates the single instance; the method lock keeps two first callers from building
     * separate caches.
     */
    public static synchronized TeamCache getInstance() {
        if (instance == null) {
            instance = new TeamCache();
        }

        return instance;
    }

    // 加载全部群资料
    public void loadTeamList() {
        // Blocks the calling thread on the SDK query; the result goes through putTeams, which also
        // clears any removed mark for those ids.
        List<Team> teamList = NIMClient.getService(TeamService.class).queryTeamListBlock();
        putTeams(teamList);
    }

    // 清理本地缓存
    public void clearCache() {
        // removedTeamIds is left as it is, so teams marked removed stay marked after a clear.
        clearTeams();
        clearMembers();
    }

    // 群数据改变监听
    private Observer<List<Team>> teamListObserver = new Observer<List<Team>>() {
        @Override
        public void onEvent(List<Team> teamList) {
            // Teams are stored first, which also clears their removed marks, and then a copy of
            // the list is sent through RemoteUtils.
            putTeams(teamList);
            RemoteUtils.sendRemoteWithData(10000, 10011, new ArrayList<Team>(teamList));
        }
    };

    // 群删除监听
    private Observer<Team> teamRemoveObserver = new Observer<Team>() {
        @Override
        public void onEvent(Team team) {
            // The removed team is stored rather than deleted, so getTeam still returns it after
            // the event; its display name is then passed to TeamManager.
            putTeam(team);
            RemoteUtils.sendRemoteWithData(10000, 10002, team);

            saveTeamName(team);
        }
    };

    // 群成员改变
    private Observer<List<TeamMember>> memberUpdateObserver = new Observer<List<TeamMember>>() {
        @Override
        public void onEvent(List<TeamMember> members) {
            // Each member is filed under its own team id via putMember, so one event may touch
            // several teams.
            putMemberList(members);

            RemoteUtils.sendRemoteWithData(10000, 10003, new ArrayList<TeamMember>(members));
        }
    };

    // 群成员离开(删除)
    private Observer<List<TeamMember>> memberRemoveObserver = new Observer<List<TeamMember>>() {
        @Override
        public void onEvent(List<TeamMember> members) {
            // Departed members stay in the cache, so getTeamMember can still resolve them, while
            // getMembersInTeam filters them out through isInTeam.
            putMemberList(members);
            RemoteUtils.sendRemoteWithData(10000, 10004, new ArrayList<TeamMember>(members));
            removeSelfRecentContacts(members); // 被移出的是自己时清掉这个会话
        }
    };

    /**
     * Pass true to attach all four observers and false to detach them; because the observers are
     * fields, the same instances are used in both calls.
     */
    public void registerObservers(boolean register) {
        NIMClient.getService(TeamServiceObserver.class).observeTeamUpdate(teamListObserver, register);
        NIMClient.getService(TeamServiceObserver.class).observeTeamRemove(teamRemoveObserver, register);
        NIMClient.getService(TeamServiceObserver.class).observeMemberUpdate(memberUpdateObserver, register);
        NIMClient.getService(TeamServiceObserver.class).observeMemberRemove(memberRemoveObserver, register);
    }

    private void removeSelfRecentContacts(List<TeamMember> members) {
        if (members == null || members.isEmpty()) {
            return;
        }
        for (TeamMember member : members) {
            // Deletes the team session's recent-contact entry for any member whose account matches
            // the logged-in account.
            if (TextUtils.equals(member.getAccount(), NimKit.getAccount())) {
                NIMClient.getService(MsgService.class).deleteRecentContact2(member.getTid(), SessionTypeEnum.Team);
            }
        }
    }

    private void saveTeamName(Team team) {
        // getTeamDisplayName reads the team the caller has just stored, falling back to the id
        // when the name is empty.
        TeamManager.getInstance().updateTeamName(team.getId(), getTeamDisplayName(team.getId()));
    }

    // 清理群缓存
    public void clearTeams() {
        teams.clear();
    }

    // 单个群信息查询
    public void requestTeam(String teamId) {
        NIMClient.getService(TeamService.class)
                .queryTeam(teamId)
                .setCallback(new RequestCallbackWrapper<Team>() {
                    @Override
                    public void onResult(int code, Team team, Throwable exception) {
                        // Only code 200 updates the cache, but the broadcast fires on every
                        // result, carrying the team as returned, possibly null.
                        if (code == 200) {
                            putTeam(team);
                        }
                        RemoteUtils.sendRemoteWithData(10000, 10006, team);
                    }
                });
    }

    // 获取群信息
    public Team getTeam(String teamId) {
        // On a miss the SDK is queried synchronously; putTeam ignores null, so every later call
        // for an unknown id repeats the query.
        Team team = teams.get(teamId);
        if (team == null) {
            team = NIMClient.getService(TeamService.class).queryTeamBlock(teamId);
            putTeam(team);
        }

        return team;
    }

    // 获取群名称
    public String getTeamDisplayName(String teamId) {
        // Example: a team "123" with an empty name gives "123", and a team that cannot be found
        // also gives the id.
        String groupName = teamId; // default
        Team team = getTeam(teamId);
        if (team != null) {
            if (TextUtils.isEmpty(team.getName())) {
                groupName = team.getId();
            } else {
                groupName = team.getName();
            }
        }
        return groupName;
    }

    // 获取我所在的所有高级群
    public List<Team> getMyAdvancedTeams() {
        List<Team> advancedTeams = new ArrayList<>();
        // Scans only cached teams and makes no query; unlike getAllTeams, it does not exclude ids
        // in removedTeamIds.
        Collection<Team> teamCollection = teams.values();
        for (Team team : teamCollection) {
            if (team.isMyTeam() && team.getType() == TeamTypeEnum.Advanced) {
                advancedTeams.add(team);
            }
        }

        return advancedTeams;
    }

    // 获取我所在的全部群
    public List<Team> getAllTeams() {
        List<Team> myTeams = new ArrayList<>();
        for (Team team : teams.values()) {
            // Only teams already in the cache are considered, as in getMyAdvancedTeams.
            if (team.isMyTeam() && !isRemovedTeam(team.getId())) {
                myTeams.add(team);
            }
        }
        return myTeams;
    }

    // 更新群信息
    public void putTeam(Team team) {
        if (team == null) {
            return;
        }

        // Replaces any earlier entry for the same id; unlike putTeams it leaves removedTeamIds
        // unchanged.
        teams.put(team.getId(), team);
    }

    // 批量更新群信息
    private void putTeams(List<Team> teamList) {
        // Null or empty lists are ignored and null entries are skipped.
        if (teamList != null && !teamList.isEmpty()) {
            for (Team t : teamList) {
                if (t == null) {
                    continue;
                }

                teams.put(t.getId(), t);
                synchronized (removedTeamIds) {
                    removedTeamIds.remove(t.getId()); // 增加进来的群要从被解散/退出群解散
                }
            }
        }
    }


    // 清理群成员资料缓存
    public void clearMembers() {
        teamMembers.clear();
    }

    // 从服务器请求群成员资料
    public void requestMemberList(final String teamId) {
        // Nothing waits for this reply; the result only reaches the cache and the broadcast.
        requestMemberList(teamId, null);
    }

    // 从服务器请求群成员资料
    public void requestMemberList(final String teamId, final Object callbackLock) {
        // When callbackLock is given, the callback notifies it after caching and broadcasting,
        // whatever the result code; getMembersBlocking relies on this to stop waiting.
        NIMClient.getService(TeamService.class)
                .queryMemberList(teamId)
                .setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
                    @Override
                    public void onResult(int code, List<TeamMember> members, Throwable exception) {
                        // On 200, putMembers replaces the team's member map; on any other code the
                        // cache is untouched, but a copy of the members, or null, is still
                        // broadcast.
                        if (code == 200) {
                            putMembers(teamId, members);
                        }

                        RemoteUtils.sendRemoteWithData(10000, 10005,
                                members == null ? null : new ArrayList<TeamMember>(members));

                        if (callbackLock != null) {
                            synchronized (callbackLock) {
                                callbackLock.notify();
                            }
                        }
                    }
                });
    }

    // 获取群内全部成员信息
    public List<TeamMember> getMembersInTeam(String teamId) {
        List<TeamMember> teamMemberList = new ArrayList<>();
        Map<String, TeamMember> memberMap = teamMembers.get(teamId);
        // Reads only the cache and never starts a request; an unknown team gives an empty list.
        if (memberMap != null && !memberMap.values().isEmpty()) {
        	
        	for (TeamMember teamMember : memberMap.values()) {
        		//只返回被邀请的成员
        		if(teamMember.isInTeam()) {
        			teamMemberList.add(teamMember);
        		}
            }
        }

        return teamMemberList;
    }

    // 阻塞的从服务器获取群内全部成员信息
    public List<TeamMember> getMembersBlocking(String teamId) {
        List<TeamMember> teamMemberList = new ArrayList<>();
        Map<String, TeamMember> memberMap = teamMembers.get(teamId);

        Team team = getTeam(teamId);
        try {
            // A request is made when the team is unknown, no members are cached, or fewer are
            // cached than the team's member count, e.g. 3 cached of 5.
            if (team == null || memberMap == null || memberMap.size() < team.getMemberCount()) {
                Object object = new Object();
                // The request starts while this thread holds the monitor, and wait releases it, so
                // the callback's synchronized notify can only run once this thread is waiting.
                synchronized (object) {
                    requestMemberList(teamId, object);
                    object.wait();
                }
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, and the method then returns whatever is cached.
            e.printStackTrace();
        }

        // Read again because putMembers may have created or refilled the map during the wait.
        memberMap = teamMembers.get(teamId);
        if (memberMap != null && !memberMap.values().isEmpty()) {
        	for (TeamMember teamMember : memberMap.values()) {
        		//只返回被邀请的成员
        		if(teamMember.isInTeam()) {
        			teamMemberList.add(teamMember);
        		}
            }
        }

        return teamMemberList;
    }
    

    // 获取群成员信息，包括离开群的成员
    public TeamMember getTeamMember(String teamId, String account) {
        // An empty map is created first so the result of the single-member query has somewhere to
        // be stored.
        Map<String, TeamMember> memberMap = teamMembers.get(teamId);
        if (memberMap == null) {
            memberMap = new ConcurrentHashMap<>();
            teamMembers.put(teamId, memberMap);
        }

        // A miss runs a blocking SDK query; a null result is not stored, so the next call queries
        // again.
        if (!memberMap.containsKey(account)) {
            TeamMember member = NIMClient.getService(TeamService.class).queryTeamMemberBlock(teamId, account);
            if (member != null) {
                memberMap.put(account, member);
            }
        }

        return memberMap.get(account);
    }

    // 获取群显示名
    public String getShowName(String teamId, String account) {
        //  是自己
        if (account.equals(NimKit.getAccount())) {
            // The logged-in account is shown as this resource string instead of a name.
            return AppState.getStringRes(R.string.auto_gen_stringid920);
        }
        return getPreferredName(teamId, account);
    }

    // 获取显示名用于提醒显示
    public String getShowNameOrYou(String teamId, String account) {
        //  是自己，返回"您"
        if (account.equals(NimKit.getAccount())) {
            return "您";
        }
        return getPreferredName(teamId, account);
    }

    // 返回成员的备注名/群昵称/昵称
    public String getPreferredName(String teamId, String account) {
        // With a team nickname, the contact's remark name wins if it is set, otherwise the
        // nickname is used; without one, the contact cache's name is used. Example: nickname "A"
        // and remark "B" give "B".
        String teamNick = getTeamNick(teamId, account);
        if (!TextUtils.isEmpty(teamNick)) {
        	Contact contact = ContactsDataCache.getInstance().getContact(account);
        	
        	return contact != null && !TextUtils.isEmpty(contact.getRemarkName()) ? contact.getRemarkName() : teamNick;
        } else {
        	return ContactsDataCache.getInstance().getContactName(account);
        }
    }
    

    // 返回成员在高级群里的群昵称
    public String getTeamNick(String teamId, String account) {
		Team team = getTeam(teamId);
		// Nicknames are read only for advanced teams; other team types always get null, which
		// sends getPreferredName to the contact name.
		if (team != null && team.getType() == TeamTypeEnum.Advanced) {
			TeamMember m = getTeamMember(teamId, account);
			if (m != null && !TextUtils.isEmpty(m.getTeamNick())) {
			    return m.getTeamNick();
			}
		}
		
		return null;
	}

    // 记录已退出/解散的群
    public void addRemovedTeam(String teamId) {
        // Null or empty ids are ignored.
        if (TextUtils.isEmpty(teamId)) {
            return;
        }
        synchronized (removedTeamIds) {
            removedTeamIds.add(teamId);
        }
    }

    private boolean isRemovedTeam(String id) {
        synchronized (removedTeamIds) {
            return removedTeamIds.contains(id);
        }
    }

    // 更新内存群成员资料数据
    private void putMembers(String teamId, List<TeamMember> members) {
        // A null or empty reply leaves the existing map intact rather than clearing it.
        if (members == null || members.isEmpty() || TextUtils.isEmpty(teamId)) {
            return;
        }

        Map<String, TeamMember> memberMap = teamMembers.get(teamId);
        if (memberMap == null) {
            memberMap = new ConcurrentHashMap<>();
            teamMembers.put(teamId, memberMap);
        } else {
            // The existing map is cleared and refilled in place, so any account missing from the
            // new list drops out of the cache.
            memberMap.clear();
        }
        for (TeamMember m : members) {
            memberMap.put(m.getAccount(), m);
        }
    }

    private void putMember(TeamMember member) {
        if (member == null) {
            return;
        }

        // Members are grouped by the team id each one carries in getTid.
        Map<String, TeamMember> memberMap = teamMembers.get(member.getTid());
        if (memberMap == null) {
            memberMap = new ConcurrentHashMap<>();
            teamMembers.put(member.getTid(), memberMap);
        }

        memberMap.put(member.getAccount(), member);
    }

    private void putMemberList(List<TeamMember> memberList) {
        for (TeamMember member : memberList) {
            putMember(member);
        }
    }

    /**
     * Returns true when the team is marked removed, or when neither the cache nor the blocking
     * query in getTeam finds it.
     */
    public boolean isTeamDismissed(String id) {
        if (isRemovedTeam(id)) {
            return true;
        } else {
            Team team = getTeam(id);
            return team == null ? true : false; // dismissed or quit
        }
    }
}
