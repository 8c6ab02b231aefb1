// Local stand-in for the IM SDK (VerifyTypeEnum): how an account joins a team on its own.
package com.netease.nimlib.sdk.team.constant;

public enum VerifyTypeEnum {
    Free,
    Apply,
    Private;
}
