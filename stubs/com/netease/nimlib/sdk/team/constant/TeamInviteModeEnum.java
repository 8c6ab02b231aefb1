// Local stand-in for the IM SDK (TeamInviteModeEnum): who may invite accounts into a team.
package com.netease.nimlib.sdk.team.constant;

public enum TeamInviteModeEnum {
    Manager,
    All;
}
