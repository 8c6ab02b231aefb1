package im.yixin.b.qiye.module.team.display;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide singleton that maps team id to account. The map lives only in memory.
 */
public class TeamManager {
    private static TeamManager instance;
    private Map<String,String> map=new HashMap<>();

    private TeamManager() {
    }

    public static synchronized TeamManager getInstance() {
        if(instance==null) {
            instance=new TeamManager();
        }
        return instance;
    }

    /**
     * Recording a team also deletes its recent-contact entry.
     */
    public void addRecord(String tid,String account) {
        map.put(tid,account);
        NIMClient.getService(MsgService.class).deleteRecentContact2(tid, SessionTypeEnum.Team);
    }

    /**
     * An entry stored with a null account counts as no record.
     */
    public boolean hasRecord(String tid) {
        return map.get(tid)!=null;
    }

    public void removeRecord(String tid) {
        map.remove(tid);
    }
}
