/*
 * Process-wide singleton holding two in-memory maps keyed by team id: one maps a team to an
 * account and the other keeps the names of removed teams. The removed flag itself is stored in
 * TeamCache: onTeamRemoved writes it through addRemovedTeam, and isTeamRemoved queries
 * isTeamDismissed there. Nothing here is persisted, so both maps start empty each time the process
 * starts.
 */
package im.yixin.b.qiye.module.team.display;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.b.qiye.module.team.cache.TeamCache;

import java.util.HashMap;
import java.util.Map;

public class TeamManager {
    private static TeamManager instance;
    private Map<String,String> map=new HashMap<>();

    private TeamManager() {
    }

    /**
     * Lazily creates the single instance. The synchronized keyword covers only this accessor, not
     * the map operations.
     */
    public static synchronized TeamManager getInstance() {
        if(instance==null) {
            instance=new TeamManager();
        }
        return instance;
    }

    /**
     * Besides storing the account, this deletes the team's recent-contact entry through
     * MsgService. A later call for the same tid replaces the stored account.
     */
    public void addRecord(String tid,String account) {
        map.put(tid,account);
        NIMClient.getService(MsgService.class).deleteRecentContact2(tid, SessionTypeEnum.Team);
    }

    public boolean hasRecord(String tid) {
        // A record stored with a null account counts as absent.
        return map.get(tid)!=null;
    }

    public void removeRecord(String tid) {
        map.remove(tid);
    }

    /**
     * Names of teams the user left or was removed from, kept once the team is gone.
     */
    private Map<String, String> removedTeamNames = new HashMap<>();

    public void updateTeamName(String tid, String name) {
        removedTeamNames.put(tid, name);
    }

    /**
     * 被移出群或群被解散：记下群与群名
     */
    public void onTeamRemoved(String tid, String name) {
        TeamCache.getInstance().addRemovedTeam(tid);
        updateTeamName(tid, name);
    }

    public boolean isTeamRemoved(String tid) {
        return TeamCache.getInstance().isTeamDismissed(tid);
    }

    /**
     * 有人入群：重新拉取群成员 (the cache posts 10005 when they arrive)
     */
    public void onTeamMembersChanged(String tid) {
        TeamCache.getInstance().requestMemberList(tid);
    }
}
