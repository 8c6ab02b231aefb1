// Local stand-in for the IM SDK (QueryDirectionEnum): which side of the anchor a history query reads.
package com.netease.nimlib.sdk.msg.model;

public enum QueryDirectionEnum {
    QUERY_OLD,
    QUERY_NEW;
}
