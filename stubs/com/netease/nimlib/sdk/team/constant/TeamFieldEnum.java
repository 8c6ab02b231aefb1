// Local stand-in for the IM SDK (TeamFieldEnum): the team fields that can be set.
package com.netease.nimlib.sdk.team.constant;

public enum TeamFieldEnum {
    Name,
    Announcement,
    Introduce,
    Extension,
    VerifyType,
    InviteMode,
    BeInviteMode;
}
