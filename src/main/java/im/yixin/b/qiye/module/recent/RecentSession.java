package im.yixin.b.qiye.module.recent;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import im.yixin.app.qiye.session.SessionNames;

/**
 * One recent session as offered by the contact providers.
 */
public class RecentSession {
    private final RecentContact recent;

    public RecentSession(RecentContact recent) {
        this.recent = recent;
    }

    public RecentContact getRecent() {
        return recent;
    }

    public String getSessionId() {
        return recent.getContactId();
    }

    public SessionTypeEnum getSessionType() {
        return recent.getSessionType();
    }

    public String getName() {
        return SessionNames.getSessionName(recent.getContactId(), recent.getSessionType(), true);
    }

    public long getTime() {
        return recent.getTime();
    }
}
