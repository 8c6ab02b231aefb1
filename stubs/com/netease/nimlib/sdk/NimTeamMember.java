// Local stand-in for the IM SDK (NimTeamMember): one account's membership of a team, kept by the store.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.TeamMember;

/**
 * Holds one account's membership of a team; a new member starts as Normal, in the team, with All
 * notifications.
 */
public class NimTeamMember implements TeamMember {
    final String tid;
    final String account;
    TeamMemberType type = TeamMemberType.Normal;
    String teamNick;
    boolean inTeam = true;
    TeamMessageNotifyTypeEnum notifyType = TeamMessageNotifyTypeEnum.All;

    NimTeamMember(String tid, String account) {
        this.tid = tid;
        this.account = account;
    }

    @Override
    public String getTid() {
        return tid;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public TeamMemberType getType() {
        return type;
    }

    @Override
    public String getTeamNick() {
        return teamNick;
    }

    @Override
    public boolean isInTeam() {
        return inTeam;
    }
}
