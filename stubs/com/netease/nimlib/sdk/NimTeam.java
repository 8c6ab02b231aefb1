// Local stand-in for the IM SDK (NimTeam): a team kept by the store; member count and membership are read from the store.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

/**
 * Holds a team's fixed id, type and creator plus settable fields; member count, notify type and
 * whether the logged-in account belongs are looked up in NimStore on each call, and a dismissed
 * team never counts as the account's.
 */
public class NimTeam implements Team {
    final String id;
    final TeamTypeEnum type;
    final String creator;
    String name;
    String announcement;
    String introduce;
    String extension;
    String extServer;
    VerifyTypeEnum verifyType = VerifyTypeEnum.Apply;
    TeamInviteModeEnum inviteMode = TeamInviteModeEnum.Manager;
    TeamBeInviteModeEnum beInviteMode = TeamBeInviteModeEnum.NeedAuth;
    boolean dismissed;

    NimTeam(String id, TeamTypeEnum type, String creator) {
        this.id = id;
        this.type = type;
        this.creator = creator;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public TeamTypeEnum getType() {
        return type;
    }

    @Override
    public String getCreator() {
        return creator;
    }

    @Override
    public String getAnnouncement() {
        return announcement;
    }

    @Override
    public String getExtension() {
        return extension;
    }

    @Override
    public String getExtServer() {
        return extServer;
    }

    @Override
    public int getMemberCount() {
        return NimStore.get().memberCount(id);
    }

    @Override
    public TeamInviteModeEnum getTeamInviteMode() {
        return inviteMode;
    }

    @Override
    public boolean isMyTeam() {
        return !dismissed && NimStore.get().isInTeam(id, NimStore.get().getAccount());
    }

    @Override
    public TeamMessageNotifyTypeEnum getMessageNotifyType() {
        return NimStore.get().teamNotifyType(id);
    }
}
