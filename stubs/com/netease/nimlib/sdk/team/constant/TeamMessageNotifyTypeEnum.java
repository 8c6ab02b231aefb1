// Local stand-in for the IM SDK (TeamMessageNotifyTypeEnum): whether a team's messages announce themselves to a member.
package com.netease.nimlib.sdk.team.constant;

public enum TeamMessageNotifyTypeEnum {
    All,
    Mute;
}
