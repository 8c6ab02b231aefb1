// Local stand-in for the IM SDK (Team): a team as the current account sees it.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;

import java.io.Serializable;

public interface Team extends Serializable {
    String getId();

    String getName();

    TeamTypeEnum getType();

    String getCreator();

    String getAnnouncement();

    String getExtension();

    String getExtServer();

    int getMemberCount();

    TeamInviteModeEnum getTeamInviteMode();

    boolean isMyTeam();

    TeamMessageNotifyTypeEnum getMessageNotifyType();
}
