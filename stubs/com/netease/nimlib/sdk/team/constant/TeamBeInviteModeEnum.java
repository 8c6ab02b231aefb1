// Local stand-in for the IM SDK (TeamBeInviteModeEnum): whether an invited account must agree before it joins.
package com.netease.nimlib.sdk.team.constant;

public enum TeamBeInviteModeEnum {
    NeedAuth,
    NoAuth;
}
