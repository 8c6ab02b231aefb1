/*
 * Wraps an SDK Team as an IContact so a team can appear in contact lists. Every name getter
 * resolves to the team's own name, falling back to a member-based name from TeamNameFormatter when
 * the team has none.
 */
package im.yixin.b.qiye.module.team.contact;

import android.text.TextUtils;

import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.team.display.TeamNameFormatter;

public class TeamContact implements IContact {

    private String fillName; // 如果群没有设置群名称，需要填充群成员昵称

    private Team team;

    public TeamContact(Team team) {
        this.team = team;
    }

    @Override
    public String getContactId() {
        return team == null ? "" : team.getId();
    }

    @Override
    public String getDisplayName() {
        String displayName = team.getName();

        return TextUtils.isEmpty(displayName) ? getFillName() : displayName;
    }

    @Override
    public String getRealName() {
        return getDisplayName();
    }

    @Override
    public String getNickName() {
        return getDisplayName();
    }

    @Override
    public int getContactType() {
        return 2;
    }

    @Override
    public long getSort() {
        return 0;
    }

    public Team getTeam() {
        return team;
    }

    /**
     * Computes the fallback name on first use and reuses it afterwards. An empty result is not
     * kept, because the emptiness check makes the next call compute it again.
     */
    private String getFillName() {
        if (!TextUtils.isEmpty(fillName)) {
            return fillName;
        }

        fillName = TeamNameFormatter.getTeamNameOrMembers(team);
        return fillName;
    }

    public int getTeamMemberCount() {
        return team.getMemberCount();
    }
}
