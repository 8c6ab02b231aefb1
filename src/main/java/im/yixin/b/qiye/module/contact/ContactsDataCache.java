/*
 * Keeps an in-memory copy of the contact table in two concurrent maps, one for active contacts and
 * one for not-active contacts, loaded in bulk by buildCache. The constructor registers this object
 * as the table helper's update listener, so row changes flow through onUpdateByUid, onUpdateByGuid
 * and onUpdate back into the maps. The addOrUpdate methods patch existing Contact objects in
 * place, so any holder of such an object sees the new values. Several lookups (getContact,
 * getContactByGuid, getContactFromDB) start a remote request through RequestContactCache when the
 * contact is missing and still return null at once. Desktop-online flags on cached contacts are
 * set from full lists or push updates, each followed by a RemoteUtils broadcast.
 */
package im.yixin.b.qiye.module.contact;

import android.text.TextUtils;

import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.model.dao.table.ContactTableHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.UsersStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存中缓存用户个人资料(本地信息更新由观察者监听通告)
 * 1、根据Id或者Guid获取用户基本信息(昵称、定制头像、电话号码等)
 * 2、获取本地通讯录联系人信息
 */
public class ContactsDataCache implements ContactTableHelper.ContactUpdateListener {
    // 联系人数据
    private Map<String, Contact> id2ContactMap = new ConcurrentHashMap<String, Contact>(); // contactId
    /**
     * Keyed by guid; filled by buildCache from the not-active query and by onUpdateByGuid for
     * contacts whose user id is empty or "0".
     */
    private Map<String, Contact> id2NotActiveContactMap = new ConcurrentHashMap<String, Contact>(); // guid

    // 桌面在线用户
    private Set<String> deskTopOnlineUsers = new HashSet<String>();

    // 数据加载控制
    private volatile boolean init;

    /**
     * Runs once, when InstanceHolder is first initialised (normally from getInstance), so update
     * callbacks reach this cache only from then on.
     */
    private ContactsDataCache() {
        ContactTableHelper.setContactUpdateListener(this);
    }

    /**
     * Lazy holder idiom: the JVM's class-initialisation rules create exactly one instance,
     * thread-safely, on first call.
     */
    public static ContactsDataCache getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 判断是否已经初始化完成
     *
     * @return true已完成 false 未完成
     */
    public boolean isInit() {
        // Becomes true after the first buildCache and stays true; clear does not reset it.
        return init;
    }

    /**
     * 建立通讯录内存缓存
     */
    public void buildCache() {
        // Both database queries run before clear, so the maps sit empty only while the two loops
        // below refill them; a reader in that window sees no contacts.
        long start = System.currentTimeMillis();
        // 加载数据库查询出来的联系人数据，处理联系人
        List<Contact> contactsFromDB = ContactTableHelper.getSimpleContactsList();
        List<Contact> contactsNotActiveFromDB = ContactTableHelper.getSimpleNotActiveContactsList();//从数据库中查询所有的非激活的用户的list
        // 将数据库中联系人数据加载到内存中
        clear();
        for (Contact contact : contactsFromDB) {
            if (contact == null) {
                continue;
            }
            // Bulk loading keys active contacts by guid, while addOrUpdateContact keys by user id;
            // lookups find a bulk-loaded contact by user id only when the two values are equal.
            id2ContactMap.put(contact.getGuid(), contact);// 以guid作为id存储。
        }
        for (Contact contact : contactsNotActiveFromDB) {
            if (contact == null) {
                continue;
            }
            id2NotActiveContactMap.put(contact.getGuid(), contact); // 以guid作为id存储
        }
        // Set only after both maps are filled, then the build time is logged and a broadcast is
        // sent.
        init = true;
        Logger.log("contact_cache", "build contact cache: " + (System.currentTimeMillis() - start) + "ms");
        RemoteUtils.sendRemote(3000, 3002);
    }

    /**
     * 清空内存缓存
     */
    public void clear() {
        // Empties both maps but leaves init as it is.
        id2ContactMap.clear();
        id2NotActiveContactMap.clear();
    }

    @Override
    public void onUpdateByUid(String uid) {
        // A null result is ignored by addOrUpdateContact, so a uid with no row leaves the cache
        // unchanged.
        Contact contact = ContactTableHelper.getContactById(uid, true);// 离职 和正常的都可以
        addOrUpdateContact(contact);
    }

    @Override
    public void onUpdateByGuid(String guid) {
        Contact contact = ContactTableHelper.getContactByGuid(guid);
        if (contact == null) {
            return;
        }
        // Routes by user id: empty or "0" goes to the not-active map keyed by guid; any other
        // value goes to the active map keyed by user id. For example, user id "0" with guid "g1"
        // updates the not-active entry "g1".
        if (TextUtils.isEmpty(contact.getUserId()) || TextUtils.equals("0", contact.getUserId())) { // 更新非激活用户
            addOrUpdateNotActiveContact(contact);
        } else { // 更新激活用户方法
            addOrUpdateContact(contact);
        }
    }

    /**
     * A table-wide change rebuilds both maps from the database.
     */
    @Override
    public void onUpdate() {
        // 重新 buildCache
        buildCache();
    }

    /**
     * 更新单个用户信息
     * @param contact
     */
    public void addOrUpdateContact(Contact contact) {
        // Wraps the contact in a one-element list and uses the defaults notModifyRemark=false and
        // isHttpRemark=true, so remark name and frequent flag are copied too.
        if (contact == null) {
            return;
        }
        List<Contact> contacts = new ArrayList<>(1);
        contacts.add(contact);
        addOrUpdateContact(contacts);
    }

    public void addOrUpdateContact(List<Contact> contacts) {
        addOrUpdateContact(contacts, false, true);
    }

    /**
     * 更新内存中的联系人用户资料
     * @param contacts
     * @param notModifyRemark 是否只更新邮箱、名称、头像和状态，不更新RemarkName和IsFrequentUser等其余字段
     * @param isHttpRemark 是否更新RemarkName和IsFrequentUser字段
     */
    public void addOrUpdateContact(List<Contact> contacts, boolean notModifyRemark, boolean isHttpRemark) {
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        for (Contact contact : contacts) {
            if (contact == null) {
                continue;
            }

            // Looked up by user id, not guid; see the key note in buildCache.
            Contact contactOld = id2ContactMap.get(contact.getUserId()); // old公司同事只认userid

            // Short path: an existing entry gets only email, name (taken from getRealName), icon
            // and state; a new contact is stored under its user id with its guid overwritten to
            // the user id.
            if (notModifyRemark) {
                if (contactOld != null) {
                    contactOld.setEmail(contact.getEmail());
                    contactOld.setName(contact.getRealName());
                    contactOld.setIcon(contact.getIcon());
                    contactOld.setState(contact.getState());
                    continue;
                } else {
                    contact.setGuid(contact.getUserId());
                    id2ContactMap.put(contact.getUserId(), contact);
                    continue;
                }
            }

            // The existing object is mutated rather than replaced, so views holding it see the
            // change; optTag is set to 1 and updateTag to the current time on every such update.
            if (contactOld != null) {
                contactOld.setUserId(contact.getUserId());
                contactOld.setState(contact.getState());
                contactOld.setEmail(contact.getEmail());
                contactOld.setName(contact.getRealName());
                // Remark name and frequent-user flag are copied only when isHttpRemark is true;
                // otherwise the cached values survive.
                if (isHttpRemark) {
                    contactOld.setIsFrequentUser(contact.getIsFrequentUser());
                    contactOld.setRemarkName(contact.getRemarkName());
                }
                contactOld.setIcon(contact.getIcon());
                contactOld.setPosition(contact.getPosition());
                contactOld.setMobile(contact.getMobile());
                contactOld.setSign(contact.getSign());
                contactOld.setUserType(contact.getUserType());
                contactOld.setOptTag(1);
                contactOld.setUpdateTag(System.currentTimeMillis());
                contactOld.setBindMobile(contact.getBindMobile());
                contactOld.setIsMobileVisible(contact.getIsMobileVisible());
                contactOld.setContactId(contact.getContactId());
                contactOld.setDepartmentId(contact.getDepartmentId());
                contactOld.setCountryCode(contact.getCountryCode());
                contactOld.setExtField(contact.getExtField());
                contactOld.setSex(contact.getSex());
                contactOld.setGuid(contact.getGuid());
                contactOld.setDepInfos(contact.getDepInfos());
                contactOld.setQiyeMailMobile(contact.getQiyeMailMobile());
                contactOld.setSort(contact.getSort());
            } else {
                // A new contact is stored under its user id with its guid left as given, unlike
                // the short path above.
                id2ContactMap.put(contact.getUserId(), contact);
            }
        }
    }

    /**
     * Single-contact form; always copies remark name and frequent-user flag.
     */
    public void addOrUpdateNotActiveContact(Contact contact) {
        if (contact == null) {
            return;
        }
        List<Contact> contacts = new ArrayList<>(1);
        contacts.add(contact);
        addOrUpdateNotActiveContact(contacts, true);
    }

    /**
     * 更新内存中非激活状态的联系人信息
     * @param contacts 要更新或者新增的非激活联系人列表
     * @param isHttpRemark 是否更新RemarkName和IsFrequentUser字段
     */
    public void addOrUpdateNotActiveContact(List<Contact> contacts, boolean isHttpRemark) {
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        for (Contact contact : contacts) {
            if (contact == null) {
                continue;
            }
            // Matched by guid; the field copy mirrors the active path except that user id and
            // state are not copied.
            Contact contactOld = id2NotActiveContactMap.get(contact.getGuid());
            if (contactOld != null) {
                contactOld.setEmail(contact.getEmail());
                contactOld.setName(contact.getRealName());
                if (isHttpRemark) {
                    contactOld.setIsFrequentUser(contact.getIsFrequentUser());
                    contactOld.setRemarkName(contact.getRemarkName());
                }
                contactOld.setIcon(contact.getIcon());
                contactOld.setPosition(contact.getPosition());
                contactOld.setMobile(contact.getMobile());
                contactOld.setSign(contact.getSign());
                contactOld.setUserType(contact.getUserType());
                contactOld.setOptTag(1);
                contactOld.setUpdateTag(System.currentTimeMillis());
                contactOld.setBindMobile(contact.getBindMobile());
                contactOld.setIsMobileVisible(contact.getIsMobileVisible());
                contactOld.setContactId(contact.getContactId());
                contactOld.setDepartmentId(contact.getDepartmentId());
                contactOld.setCountryCode(contact.getCountryCode());
                contactOld.setExtField(contact.getExtField());
                contactOld.setSex(contact.getSex());
                contactOld.setGuid(contact.getGuid());
                contactOld.setDepInfos(contact.getDepInfos());
                contactOld.setQiyeMailMobile(contact.getQiyeMailMobile());
                contactOld.setSort(contact.getSort());
            } else {
                id2NotActiveContactMap.put(contact.getGuid(), contact); // 以guid作为id存储
            }
        }
    }

    /**
     * 读取联系人列表的联系人（状态为1或5）
     */
    public List<Contact> getAllContacts() {
        // Returns only entries whose state is 1 or 5, in the map's unspecified iteration order; a
        // new list is built on each call.
        List<Contact> contacts = new ArrayList<Contact>();
        for (Contact contact: id2ContactMap.values()) {
            if (contact.getState().intValue() == 1 || contact.getState().intValue() == 5) {
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /**
     * 获取联系人信息,
     * 1:到内存中查询联系人返回。
     * 2:内存中没有时，按需请求用户详情。
     * @param uid 用户id
     */
    public Contact getContactInDetail(String uid, boolean isRequest) {
        // Returns the cached contact or null; when missing and isRequest is true it calls
        // getUserInfo, whose result is not returned by this call, so the caller still gets null
        // now.
        Contact contact = null;
        if (TextUtils.isEmpty(uid)) {
            return contact;
        }
        contact = id2ContactMap.get(uid);
        // 请求User详情进行数据补充
        if (contact == null && isRequest) {
            FNHttpClient.getUserInfo(uid, null);
        }
        return contact;
    }

    /**
     * 获取内存中的联系人
     *
     * @param uid
     * @return
     */
    public Contact getContactFromCache(String uid) {
        // Pure cache read with no remote request.
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        return id2ContactMap.get(uid);
    }

    /**
     * 从本地缓存读取联系人，当没有的时候，请求服务端数据
     */
    public Contact getContact(String uid) {
        // On a miss a remote request is queued through RequestContactCache and null is returned
        // now; the name and email helpers below inherit this side effect.
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        Contact contact = id2ContactMap.get(uid);
        if (contact == null) {
            // 本地没有，需要请求远程获取
            RequestContactCache.getInstance().requestContact(uid);
        }
        return contact;
    }

    /**
     * 从本地数据库中获取联系人
     */
    public Contact getContactFromDB(String uid) {
        return getContactFromDB(uid, true);
    }

    /**
     * 从本地数据库中获取联系人
     *
     * @param isRequest true，如果在数据库中没找到，请求远程一次；false，仅仅从本地数据库查找；
     */
    public Contact getContactFromDB(String uid, boolean isRequest) {
        // isRequest is passed to the table helper and also decides whether a remote request
        // follows a database miss.
        Contact contact = ContactTableHelper.getContactById(uid, isRequest);
        if (contact == null && isRequest) {
            // 本地没有，需要请求远程获取
            RequestContactCache.getInstance().requestContact(uid);
        }
        return contact;
    }

    /**
     * Returns "" when the contact is not cached; that miss also queues a remote request through
     * getContact.
     */
    public String getEmailByUserId(String uid) {
        Contact contact = getContact(uid);
        if (contact != null) {
            return contact.getEmail();
        }
        return "";
    }

    /**
     * 取内存中联系人的显示名称
     *
     * @param uid
     *
     * @return
     */
    public String getContactName(String uid) {
        // Returns getName or "", so both a missing contact and an empty name give "". Note that
        // the update paths fill the name from getRealName.
        Contact contact = getContact(uid);
        if (contact == null) {
            return "";
        }
        if (!TextUtils.isEmpty(contact.getName())) {
            return contact.getName();
        } else {
            return "";
        }
    }

    public String getContactRealName(String uid) {
        Contact contact = getContact(uid);
        if (contact == null) {
            return "";
        }
        if (!TextUtils.isEmpty(contact.getRealName())) {
            return contact.getRealName();
        } else {
            return "";
        }
    }

    public String getContactNameNi(String uid) {
        // The current account gets the fixed word "您"; anyone else gets getContactName.
        if (AppState.getAccount().equals(uid)) {
            return "您";
        }
        return getContactName(uid);
    }

    /**
     * Checks the key only and never triggers a remote request.
     */
    public boolean hasContact(String uid) {
        return id2ContactMap.containsKey(uid);
    }

    /**
     * 根据邮箱获取内存中的联系人
     *
     * @param email
     *
     * @return
     */
    public Contact getContactByEmail(String email) {
        // Linear scan. The first matching contact with state 1 or 5 ends the loop; if none has
        // such a state, the last match seen is returned. For example, two matches with states 2
        // and 1 give the state-1 one, and a lone state-2 match is still returned.
        Contact contact = null;
        for (Map.Entry<String, Contact> entry : id2ContactMap.entrySet()) {
            if (email.equals(entry.getValue().getEmail())) {
                contact = entry.getValue();
                if (contact.getState().intValue() == 1 || contact.getState().intValue() == 5) {
                    break;
                }
            }
        }
        return contact;
    }

    /**
     * 获取离职非激活用户 从内存中
     * @param guid
     * @return
     */
    public Contact getNotActiveContact(String guid) {
        // Reads only the not-active map and makes no remote request.
        if (TextUtils.isEmpty(guid)) {
            return null;
        }
        return id2NotActiveContactMap.get(guid);
    }

    /**
     * Same state 1 or 5 filter as getAllContacts, applied to the not-active map.
     */
    public List<Contact> getNotActiveAllContacts() {
        List<Contact> contacts = new ArrayList<Contact>();
        for (Contact contact : id2NotActiveContactMap.values()) {
            if (contact.getState().intValue() == 1 || contact.getState().intValue() == 5) {
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /**
     * 获取离职联系人或非激活用户信息
     * 根据guid获取内存中的联系人vo信息
     *
     * @param guid
     *
     * @return
     */
    public final Contact getContactByGuid(String guid) {
        // Tries the active map first, where bulk-loaded entries are keyed by guid, then the
        // not-active map; a remote request is made only when both miss.
        if (TextUtils.isEmpty(guid)) {
            return null;
        }
        // 先去id2ContactMap中查找，没有再去id2NotActiveContactMap中查找
        Contact contact = id2ContactMap.get(guid);
        if (contact != null) {
            return contact;
        }

        contact = id2NotActiveContactMap.get(guid);
        if (contact == null) { // 本地没有，需要请求远程获取
            RequestContactCache.getInstance().requestContact(guid);
        }
        return contact;
    }

    /**************** 桌面在线 *****************/

    /**
     * 更新所有桌面在线用户的状态
     *
     * @param jsonArray 桌面在线用户的guid列表
     */
    public void updateDesktopUsersStatus(List<String> jsonArray) {
        System.currentTimeMillis();
        // A null or empty list returns early, so existing desktop flags are left as they were
        // rather than all set to 0.
        if (jsonArray == null || jsonArray.size() == 0) {
            return;
        }
        // Copied into a HashSet so each per-contact membership test below is a hash lookup.
        Set<String> dest = new HashSet<>(jsonArray);
        updateDesktopUsersStatus(id2ContactMap, dest);
        System.currentTimeMillis();
    }

    /**
     * 推送单个桌面在线状态
     *
     * @param usersStatus
     */
    public void handleDesktopPushUpdate(UsersStatus usersStatus) {
        // Each status type carries one status value (getS) and a list of ids; every cached contact
        // found under one of those ids gets that status, and unknown ids are skipped. The
        // broadcast at the end is sent even when nothing matched.
        if (usersStatus == null || usersStatus.getStatus() == null) {
            return;
        }
        for (UsersStatus.StatusType st : usersStatus.getStatus()) {
            List<String> jsonArray = st.getU();
            if (jsonArray != null && jsonArray.size() != 0) {
                for (String userId : jsonArray) {
                    // 修改内存中的桌面在线状态
                    Contact contact = id2ContactMap.get(userId);
                    if (contact != null) {
                        contact.setDesktopStatus(st.getS());
                    }
                }
            }
        }
        RemoteUtils.sendRemote(3000, 3044);
    }

    /**
     * 更新桌面状态 设置桌面在线状态
     *
     * @param id2EntityMap
     * @param desktopUsers
     */
    private static void updateDesktopUsersStatus(Map<String, Contact> id2EntityMap, Set<String> desktopUsers) {
        // Overwrites every cached entry: 1 when its guid is in desktopUsers, 0 otherwise. It
        // compares each contact's guid, not the map key.
        if (id2EntityMap == null || desktopUsers == null) {
            return;
        }
        for (String id : id2EntityMap.keySet()) {
            Contact entity = id2EntityMap.get(id);
            if (entity != null) {
                if (desktopUsers.contains(entity.getGuid())) {
                    entity.setDesktopStatus(1);
                } else {
                    entity.setDesktopStatus(0);
                }
            }
        }
        RemoteUtils.sendRemote(3000, 3044);
    }

    /**
     * 静态内部类，用于单例的实现，只有你调用ContactsDataCache.getInstance()时才加载；
     */
    static class InstanceHolder {
        /**
         * Built on first access to this holder class.
         */
        final static ContactsDataCache instance = new ContactsDataCache();
    }
}
