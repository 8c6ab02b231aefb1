// Local stand-in for the IM SDK (NimMessage): the message kept by the store. One stored message serves both ends of a
// session: its session id and direction are read from the account that is logged in.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class NimMessage implements IMMessage {

    final String uuid;
    final String target;
    final SessionTypeEnum sessionType;
    final MsgTypeEnum msgType;
    String fromAccount;
    /** Set for a message saved on this device only: the one account that sees it. */
    String owner;
    long time;
    long seq;
    MsgStatusEnum status = MsgStatusEnum.draft;
    MsgDirectionEnum direct;
    String content;
    MsgAttachment attachment;
    AttachStatusEnum attachStatus = AttachStatusEnum.def;
    CustomMessageConfig config;
    Map<String, Object> remoteExtension;
    Map<String, Object> localExtension;
    Map<String, Object> pushPayload;
    String pushContent;
    MemberPushOption memberPushOption;
    boolean msgAck;
    /** Team members who have sent a read receipt for this message. */
    final Set<String> ackAccounts = new HashSet<>();
    /** Team members (sender left out) this message was sent to. */
    int teamReceivers;

    public NimMessage(String target, SessionTypeEnum sessionType, MsgTypeEnum msgType) {
        this.uuid = UUID.randomUUID().toString().replace("-", "");
        this.target = target;
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.fromAccount = NimStore.get().getAccount();
        this.time = System.currentTimeMillis();
    }

    /** A message that only marks a session and a time for a query; it is never stored. */
    public static NimMessage anchor(String target, SessionTypeEnum sessionType, long time) {
        NimMessage m = new NimMessage(target, sessionType, MsgTypeEnum.text);
        m.time = time;
        return m;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public boolean isTheSame(IMMessage message) {
        return message != null && uuid.equals(message.getUuid());
    }

    @Override
    public String getSessionId() {
        return NimStore.sessionIdFor(this, NimStore.get().getAccount());
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public void setFromAccount(String account) {
        this.fromAccount = account;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public MsgStatusEnum getStatus() {
        return status;
    }

    @Override
    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    @Override
    public MsgDirectionEnum getDirect() {
        if (direct != null) {
            return direct;
        }
        String me = NimStore.get().getAccount();
        return fromAccount == null || fromAccount.equals(me) ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
    }

    @Override
    public void setDirect(MsgDirectionEnum direct) {
        this.direct = direct;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    @Override
    public void setAttachment(MsgAttachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public AttachStatusEnum getAttachStatus() {
        return attachStatus;
    }

    @Override
    public void setAttachStatus(AttachStatusEnum attachStatus) {
        this.attachStatus = attachStatus;
    }

    @Override
    public CustomMessageConfig getConfig() {
        return config;
    }

    @Override
    public void setConfig(CustomMessageConfig config) {
        this.config = config;
    }

    @Override
    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    @Override
    public void setRemoteExtension(Map<String, Object> remoteExtension) {
        // The extension travels as JSON: it is read back as plain maps and lists.
        this.remoteExtension = (Map<String, Object>) plain(remoteExtension);
    }

    @SuppressWarnings("unchecked")
    private static Object plain(Object value) {
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<Object, Object> e : ((Map<Object, Object>) value).entrySet()) {
                map.put(String.valueOf(e.getKey()), plain(e.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object o : (List<Object>) value) {
                list.add(plain(o));
            }
            return list;
        }
        return value;
    }

    @Override
    public Map<String, Object> getLocalExtension() {
        return localExtension;
    }

    @Override
    public void setLocalExtension(Map<String, Object> localExtension) {
        this.localExtension = localExtension;
    }

    @Override
    public Map<String, Object> getPushPayload() {
        return pushPayload;
    }

    @Override
    public void setPushPayload(Map<String, Object> pushPayload) {
        this.pushPayload = pushPayload;
    }

    @Override
    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    @Override
    public void setMemberPushOption(MemberPushOption pushOption) {
        this.memberPushOption = pushOption;
    }

    /** A sent one-to-one message the peer has acknowledged reading. */
    @Override
    public boolean isRemoteRead() {
        return getDirect() == MsgDirectionEnum.Out && NimStore.get().isReadByPeer(this);
    }

    @Override
    public void setMsgAck() {
        this.msgAck = true;
    }

    @Override
    public boolean needMsgAck() {
        return msgAck && sessionType == SessionTypeEnum.Team;
    }

    @Override
    public boolean hasSendAck() {
        synchronized (ackAccounts) {
            return ackAccounts.contains(NimStore.get().getAccount());
        }
    }

    @Override
    public int getTeamMsgAckCount() {
        synchronized (ackAccounts) {
            return ackAccounts.size();
        }
    }

    @Override
    public int getTeamMsgUnAckCount() {
        return Math.max(0, teamReceivers - getTeamMsgAckCount());
    }
}
