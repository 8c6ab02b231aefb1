/*
 * Serializable bean describing a pinned conversation, with two static factories. One builds it
 * from a contact id, a NIM session type and a timetag; the other builds it from a RecentContact
 * and delegates to the first. Only type, typeValue and timetag are filled by the factories, so
 * client and operate stay 0 on objects built this way.
 */
package im.yixin.b.qiye.network.http.req;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import java.io.Serializable;

/**
 * 会话置顶信息：type 1 单聊、2 群聊，typeValue 为会话 id，timetag 为置顶时间（毫秒字符串）；推送里另带 client 与 operate（1 置顶、2 取消）
 */
public class SessionTopInfo implements Serializable {

    private int type;
    private String typeValue;
    private String timetag;
    private int client;
    private int operate;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeValue() {
        return typeValue;
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }

    public String getTimetag() {
        return timetag;
    }

    public void setTimetag(String timetag) {
        this.timetag = timetag;
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public int getOperate() {
        return operate;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }

    public static SessionTopInfo createTopInfo(String contactId, SessionTypeEnum sessionType, String timetag) {
        SessionTopInfo info = new SessionTopInfo();
        // Team sessions map to 2, and every other session type falls to 1.
        info.setType(sessionType == SessionTypeEnum.Team ? 2 : 1);
        info.setTypeValue(contactId);
        info.setTimetag(timetag);
        return info;
    }

    public static SessionTopInfo createTopInfo(RecentContact contact) {
        // Stamps the current wall-clock time in milliseconds, turned into a string by
        // concatenation, so 1234567890123 becomes "1234567890123". A null contact throws
        // NullPointerException at getContactId.
        return createTopInfo(contact.getContactId(), contact.getSessionType(), "" + System.currentTimeMillis());
    }
}
