// Local stand-in for the IM SDK (TeamTypeEnum): the kind of a team.
package com.netease.nimlib.sdk.team.constant;

public enum TeamTypeEnum {
    Advanced;
}
