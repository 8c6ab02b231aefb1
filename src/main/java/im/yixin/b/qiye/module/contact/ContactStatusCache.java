/*
 * Caches users' online status by id in one lazily created instance. Statuses enter the map from
 * the response to the status request (updateContactStatus) and from server pushes
 * (handleUsersStatusPush); queryContactStatus reads it. Requests and pushes are ignored unless
 * AppConfig.isCacheEnabled().
 */
package im.yixin.b.qiye.module.contact;

import android.text.TextUtils;

import im.yixin.b.qiye.common.config.app.AppConfig;
import im.yixin.qiye.common.util.CollectionUtils;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.contact.model.ContactStatus;
import im.yixin.qiye.module.recent.FileAssistant;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.GetUserStatusResInfo;
import im.yixin.b.qiye.network.http.res.UsersStatus;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此类用于维护用户在线状态
 */
public class ContactStatusCache {

    private static ContactStatusCache mInstance;

    /**
     * Keyed by user id; reads and writes are not synchronized.
     */
    private Map<String, ContactStatus> mStatusMap = new HashMap<>();

    private ContactStatusCache() {
    }

    public synchronized static ContactStatusCache getInstance() {
        if (null == mInstance) {
            mInstance = new ContactStatusCache();
        }
        return mInstance;
    }

    public void requestUserStatus(final String imid) {
        if (AppConfig.isCacheEnabled()) {
            FNHttpClient.getUserStatus(imid);
        }
    }

    public void updateContactStatus(FNHttpsTrans trans) {
        if (null == trans) {
            return;
        }
        // Only list results are read, and of those only entries with type 1 and a value; each one
        // replaces the cached status object for its uid.
        if (trans.getResData() instanceof List<?>) {
            List<GetUserStatusResInfo> resInfos = (List<GetUserStatusResInfo>) trans.getResData();
            for (GetUserStatusResInfo info : resInfos) {
                if (info.getType() == 1 && null != info.getValue()) {
                    updateContactStatus(info.getUid(), info.getValue().getStatus());
                }
            }
        }

    }

    public void updateContactStatus(String uid, int status) {
        ContactStatus contactStatus = ContactStatus.createStatus(uid, status);
        mStatusMap.put(uid, contactStatus);
    }

    /**
     * Returns -1 for an empty id. The current account, special accounts and ids with nothing
     * cached all report 1.
     */
    public int queryContactStatus(String imid) {
        if (TextUtils.isEmpty(imid)) {
            return -1;
        }
        // 如果查询的帐户是自己，或者特殊帐户，默认显示在线
        if (FileAssistant.isCurrentAccount(imid) || SpecialContactEnum.isSpecialAccount(imid)) {
            return 1;
        }

        ContactStatus status = mStatusMap.get(imid);
        // 如果还未缓存该帐户的状态，默认显示在线
        return null == status ? 1 : status.getStatus();
    }

    public void requestContactStatus(List<String> imids) {
        if (!AppConfig.isCacheEnabled()) {
            return;
        }
        // A null or empty list sends no request.
        if (CollectionUtils.isEmpty(imids)) {
            return;
        }
        String[] ids = imids.toArray(new String[imids.size()]);
        FNHttpClient.getUserStatus(ids);
    }

    public void handleUsersStatusPush(UsersStatus usersStatus) {
        if (!AppConfig.isCacheEnabled()) {
            return;
        }
        if (null == usersStatus || CollectionUtils.isEmpty(usersStatus.getStatus())) {
            return;
        }
        // Each pushed entry carries one status and the list of uids it applies to.
        for (UsersStatus.StatusType type : usersStatus.getStatus()) {
            updateStatus(type.getS(), type.getU());
        }

    }

    private void updateStatus(int status, List<String> uids) {
        if (CollectionUtils.isEmpty(uids)) {
            return;
        }

        // Unlike updateContactStatus, an existing ContactStatus is updated in place, so holders of
        // that object see the new status.
        for (String uid : uids) {
            ContactStatus contactStatus = mStatusMap.get(uid);
            if (null != contactStatus) {
                contactStatus.setStatus(status);
            } else {
                contactStatus = ContactStatus.createStatus(uid, status);
                mStatusMap.put(uid, contactStatus);
            }
        }
    }
}
