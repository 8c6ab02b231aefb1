// Local stand-in for the IM SDK (TeamService): creates and keeps teams and their members.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.TeamMsgAckInfo;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface TeamService {
    InvocationFuture<CreateTeamResult> createTeam(Map<TeamFieldEnum, Serializable> fields, TeamTypeEnum type,
                                                  String postscript, List<String> members);

    InvocationFuture<List<String>> addMembers(String tid, List<String> accounts);

    InvocationFuture<Void> removeMember(String tid, String account);

    InvocationFuture<Team> applyJoinTeam(String tid, String postscript);

    InvocationFuture<Void> quitTeam(String tid);

    InvocationFuture<Void> dismissTeam(String tid);

    InvocationFuture<List<TeamMember>> addManagers(String tid, List<String> accounts);

    InvocationFuture<List<TeamMember>> removeManagers(String tid, List<String> accounts);

    InvocationFuture<List<TeamMember>> transferTeam(String tid, String account, boolean quit);

    InvocationFuture<Void> updateMemberNick(String tid, String account, String nick);

    InvocationFuture<Void> updateTeam(String tid, TeamFieldEnum field, Serializable value);

    InvocationFuture<Void> muteTeam(String tid, TeamMessageNotifyTypeEnum notifyType);

    InvocationFuture<Team> queryTeam(String tid);

    Team queryTeamBlock(String tid);

    List<Team> queryTeamListBlock();

    InvocationFuture<List<TeamMember>> queryMemberList(String tid);

    TeamMember queryTeamMemberBlock(String tid, String account);

    void sendTeamMessageReceipt(IMMessage message);

    void refreshTeamMessageReceipt(List<IMMessage> messages);

    InvocationFuture<TeamMsgAckInfo> fetchTeamMessageReceiptDetail(IMMessage message);
}
