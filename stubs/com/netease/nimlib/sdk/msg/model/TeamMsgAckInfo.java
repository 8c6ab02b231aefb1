// Local stand-in for the IM SDK (TeamMsgAckInfo): which team members have read a team message and which have not.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;
import java.util.List;

public class TeamMsgAckInfo implements Serializable {
    private final List<String> ackAccountList;
    private final List<String> unAckAccountList;

    public TeamMsgAckInfo(List<String> ackAccountList, List<String> unAckAccountList) {
        this.ackAccountList = ackAccountList;
        this.unAckAccountList = unAckAccountList;
    }

    public List<String> getAckAccountList() {
        return ackAccountList;
    }

    public List<String> getUnAckAccountList() {
        return unAckAccountList;
    }

    public int getAckCount() {
        return ackAccountList.size();
    }

    public int getUnAckCount() {
        return unAckAccountList.size();
    }
}
