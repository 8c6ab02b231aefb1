/*
 * Keeps the local contact table in step with the server and reads it back as Contact objects and
 * tree Nodes, going through AppDbProvider with MatchURI.CONTACT. A person can own several rows
 * that share a guid, one per department, so the fill helpers fold consecutive rows with the same
 * guid into one Contact that holds a list of DepInfo entries. The batch writers get the database
 * from initDb, wrap their writes in a transaction and log any exception instead of rethrowing it,
 * so a failed batch is ended without being marked successful. A static listener is told after a
 * sync and after each single-field edit keyed by guid.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.tree.Node;
import im.yixin.b.qiye.network.http.res.ContactResInfo;
import im.yixin.b.qiye.network.http.res.GetUserInfoListResInfo;
import im.yixin.b.qiye.network.http.res.UserResInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactTableHelper {

    private static final String TAG = "ContactTableHelper";
    /**
     * Only one listener is held for the whole class and each call to setContactUpdateListener
     * replaces it; while it is null no notifications are sent.
     */
    private static ContactUpdateListener contactUpdateListener;

    public static void setContactUpdateListener(ContactUpdateListener contactUpdateListener) {
        ContactTableHelper.contactUpdateListener = contactUpdateListener;
    }

    /**
     * Does nothing, and does not notify or log, when both the user list and the contact list are
     * null or empty. On a first sync it only rewrites the contact rows and ignores the user list;
     * otherwise it applies contact upserts and deletions first and then user updates. Both paths
     * pass 0 as the version and end with onUpdate.
     */
    public static void updateUserContact(GetUserInfoListResInfo allUserInfoListResInfo, boolean isFirst) {
        List<UserResInfo> userList = allUserInfoListResInfo.getUl();
        List<ContactResInfo> contactList = allUserInfoListResInfo.getCl();
        if ((null != userList && userList.size() != 0) || (null != contactList && contactList.size() != 0)){
            long startTime = System.currentTimeMillis();
            if (isFirst) {
                // An isFirst call with users but no contacts still reaches this call with a null
                // or empty contact list.
                replaceContactInfos(contactList, 0);
            }else {
                insertOrUpdateContactInfos(contactList, 0);
                updateUserInfos(userList);
            }
            if(contactUpdateListener != null){
                contactUpdateListener.onUpdate();
            }

            Logger.info(TAG, String.format("updateUserContact spend time %d ms", System.currentTimeMillis() - startTime));

        }

    }

    /**
     * Entries whose status is 2 become deletions and all others become updates. The same getI()
     * value is matched against the guid column when deleting and against the userId column when
     * updating.
     */
    private static void updateUserInfos(List<UserResInfo> userResInfos) {
        if(userResInfos == null || userResInfos.isEmpty()) {
            return;
        }

        AppDbProvider provider = new AppDbProvider();
        SQLiteDatabase db = provider.initDb(MatchURI.CONTACT);
        List<String> delIds = new ArrayList<>();
        List<UserResInfo> updateUserResInfos = new ArrayList<>();
        for(UserResInfo userResInfo : userResInfos) {
            if(userResInfo.getS() == 2) {
                delIds.add(userResInfo.getI());
            }else {
                updateUserResInfos.add(userResInfo);
            }
        }
        db.beginTransaction();
        try {
                if(delIds.size() > 0) {
                    // One IN clause covers every deletion: three ids give "guid in (?,?,?)" with
                    // the ids bound in order.
                    provider.delete(MatchURI.CONTACT,String.format("%s in (%s)","guid",makePlaceholders(delIds.size())),delIds.toArray(new String[delIds.size()]));
                }
                if(updateUserResInfos.size() > 0) {
                    // The same ContentValues instance is passed to
                    // ContactTable.getUserInfoContentValues for every user in the loop.
                    ContentValues userinfoValues = new ContentValues();
                    for(UserResInfo userResInfo : updateUserResInfos) {
                        String[] userWhereArgs = new String[1];
                        userWhereArgs[0] = userResInfo.getI();
                        provider.update(MatchURI.CONTACT, ContactTable.getUserInfoContentValues(userinfoValues, userResInfo), "userId=?", userWhereArgs);
                    }
                }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, "updateUserInfos:" + e.getMessage());
        } finally {
            db.endTransaction();
        }

    }




    /**
     * 查询联系人条数
     */
    public static int queryContactsCount(){
        // Counts rows rather than distinct guids, so a person listed in two departments counts
        // twice. A null cursor makes getCount throw, which is caught, so the result is 0.
        Cursor cursor = new AppDbProvider().query(MatchURI.CONTACT, null, null, null, null);
        int count = 0;
        try {
            count = cursor.getCount();
        } catch (Exception e) {
            Logger.error(TAG, "findContactsCount:" + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return count;
    }




    /**
     * 批量插入或更新联系人
     */
    public static void insertOrUpdateContactInfos(List<ContactResInfo> contactResInfos,int ver) {
        // A null or empty list returns before the database is opened or the last-update time tag
        // is read.
        if(contactResInfos == null || contactResInfos.size() <= 0) {
            return;
        }
        // A zero time tag sends every surviving contact through insertOrReplace without the
        // per-contact existence query.
        long lastTime = AccountPrefs.getLastUpdateContactTimetag();
        AppDbProvider provider = new AppDbProvider();
        SQLiteDatabase db = provider.initDb(MatchURI.CONTACT);
        List<String> delIds = new ArrayList<>();
        List<ContactResInfo> updateContactResInfo = new ArrayList<>();
        for(ContactResInfo contactResInfo : contactResInfos) {
            // Status 2 marks a deletion keyed by contactId; every other status is written.
            if(contactResInfo.getS() == 2) {
                delIds.add(contactResInfo.getC());
            }else {
                updateContactResInfo.add(contactResInfo);
            }
        }
        db.beginTransaction();
        try {
            if(delIds.size() > 0) {
                provider.delete(MatchURI.CONTACT,String.format("%s in (%s)","contactId",makePlaceholders(delIds.size())),delIds.toArray(new String[delIds.size()]));
            }
            if(updateContactResInfo.size() > 0) {
                ContentValues values = new ContentValues();
                for(int i = 0; i<updateContactResInfo.size(); i++) {
                    ContactResInfo contactResInfo = updateContactResInfo.get(i);
                    ContentValues value = null;
                    // For example, with a nonzero time tag and an existing contactId the row is
                    // updated with the flag true; with a time tag of 0, or no matching row, the
                    // values are built with the flag false and inserted or replaced.
                    if(lastTime != 0 && hasContactByContactId(contactResInfo.getC())) {
                        String[] whereArgs = new String[1];
                        whereArgs[0] = contactResInfo.getC();
                        value = ContactTable.getContactInfoContentValues(values, contactResInfo,ver,true);
                        provider.update(MatchURI.CONTACT, value, "contactId=?", whereArgs);
                    }else {
                        value = ContactTable.getContactInfoContentValues(values, contactResInfo,ver,false);
                        provider.insertOrReplace(MatchURI.CONTACT, value);
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, "insertOrUpdateContactInfos:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 批量插入或更新联系人
     */
    public static void replaceContactInfos(List<ContactResInfo> contactResInfos,int ver) {
        // Writes every entry through insertOrReplace whatever its status and deletes nothing. The
        // list is not checked, so a null list throws at size() inside the try; this is logged and
        // the transaction is ended without success.
        AppDbProvider provider = new AppDbProvider();
        SQLiteDatabase db = provider.initDb(MatchURI.CONTACT);

        db.beginTransaction();
        try
        {
            ContentValues values = new ContentValues();
            for(int i = 0; i<contactResInfos.size(); i++) {
                ContactResInfo contactResInfo = contactResInfos.get(i);
                ContentValues value = ContactTable.getContactInfoContentValues(values, contactResInfo,ver,false);
                provider.insertOrReplace(MatchURI.CONTACT,value);
            }

            db.setTransactionSuccessful();
        }
        catch(Exception e) {
            Logger.error(TAG, "replaceContactInfos:"+e.getMessage());
        }
        finally
        {
            db.endTransaction();
        }
    }





    /**
     * 批量插入或更新联系人
     */
    public static void insertOrUpdate(List<Contact> contacts) {
        // Each contact costs one existence query on contactId before its full set of values is
        // updated or inserted. No listener is notified.
        if (contacts == null) return;
        AppDbProvider provider = new AppDbProvider();
        SQLiteDatabase db = provider.initDb(MatchURI.CONTACT);

        db.beginTransaction();
        try {
            for (Contact contact : contacts) {
                if (hasContactByContactId(contact.getContactId())) {
                    provider.update(MatchURI.CONTACT, ContactTable.getContactAllContentValues(contact), "contactId=?", new String[]{contact.getContactId()});
                } else {
                    provider.insert(MatchURI.CONTACT, ContactTable.getContactAllContentValues(contact));
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, "insertOrUpdate:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs without a transaction and updates every row whose userId matches, so all department
     * rows of that user get the same values. No listener is notified.
     */
    public static void updateUserByUserId(Contact contacts) {
        if (contacts == null) return;
        AppDbProvider provider = new AppDbProvider();

        try {
            ContentValues value = ContactTable.getContactContentValues(contacts);
            provider.update(MatchURI.CONTACT, value, "userId=?", new String[]{contacts.getUserId()});
        } catch (Exception e) {
            Logger.error(TAG, "updateUserByUserId:" + e.getMessage());
        }

    }

    /**
     * The argument is compared with the contactId column. The result is true when at least one row
     * matches and false on zero rows or on any exception, including a null cursor. The cursor is
     * closed in every case.
     */
    public static boolean hasContactByContactId(String userId) {
        Cursor cursor = new AppDbProvider().query(MatchURI.CONTACT, new String[]{"contactId"}, "contactId=?", new String[]{userId}, null);
        try {
            if(cursor.getCount() <= 0) {
                return false;
            }

        } catch (Exception e) {
            Logger.error(TAG, "hasContactByContactId:" + e.getMessage());
            return false;
        }finally {
            closeCursor(cursor);
        }
        return true;
    }

    /**
     * 返回联系人通讯录
     */
    public static List<Contact> getSimpleContactsList(){
        // Keeps only rows that have a userId. Sorting by guid puts all rows of one person next to
        // each other, and fillSimpleContact relies on that to merge them.
        Cursor cursor =  new AppDbProvider().query(MatchURI.CONTACT, ContactTable.simpleSelections, "userId IS NOT NULL", null, "guid DESC");
        List<Contact> contacts = new ArrayList<Contact>();
        Contact contact = null;
        try {
            // The previous Contact is passed back in so the helper can tell whether the current
            // row continues the same guid.
            while (cursor != null && cursor.moveToNext()) {
                contact = fillSimpleContact(cursor,contacts,contact);
            }
        } catch (Exception e) {
            Logger.error(TAG, "getSimpleContactsList:" + e.getMessage());
        } finally {
            closeCursor(cursor);
        }

        return contacts;
    }

    /**
     * 获得常用联系人
     */
    public static final List<Contact> getOftenContacts() {
        // Same merging as the full list, but limited to rows flagged isoften=1.
        Cursor cursor = new AppDbProvider().query(MatchURI.CONTACT,
                ContactTable.simpleSelections,
                "isoften=1",
                null,
                "guid desc");
        List<Contact> contacts = new ArrayList<Contact>();
        Contact contact = null;

        if(cursor != null) {

            try {
                while (cursor.moveToNext()) {
                    contact = fillSimpleContact(cursor,contacts,contact);
                }

            } catch (Exception e) {
                Logger.error(TAG, "getOftenContacts:" + e.getMessage());
            } finally {
                closeCursor(cursor);
            }

        }
        return contacts;
    }

    public static List<Contact> getSimpleNotActiveContactsList(){
        // The complement of getSimpleContactsList: only rows whose userId is NULL, sorted the same
        // way.
        Cursor cursor =  new AppDbProvider().query(MatchURI.CONTACT, ContactTable.simpleSelections, "userId IS NULL", null, "guid desc");
        List<Contact> contacts = new ArrayList<Contact>();
        Contact contact = null;

        try {
            while (cursor != null && cursor.moveToNext()) {
                contact = fillSimpleContact(cursor, contacts, contact);
            }
        } catch (Exception e) {
            Logger.error(TAG, "getSimpleNotActiveContactsList:" + e.getMessage());
        } finally {
            closeCursor(cursor);
        }

        return contacts;
    }

    /**
     * Turns one cursor row into a DepInfo and either appends it to the previous Contact when the
     * guid matches, or starts a new Contact. A continuing row's DepInfo is always appended, but a
     * new Contact starts its list only with a state 1 or 5 DepInfo. Sort is copied into the
     * DepInfo only for those two states. The Contact is returned so the caller can pass it back
     * for the next row.
     */
    private static Contact fillSimpleContact(Cursor cursor, List<Contact> contacts, Contact contact) {
        Contact.DepInfo depInfo = new Contact.DepInfo();
        String depId = cursor.getString(cursor.getColumnIndex("departmentId"));
        depInfo.setDepId(depId);
        String contactId = cursor.getString(cursor.getColumnIndex("contactId"));
        depInfo.setContactId(contactId);
        int top = cursor.getInt(cursor.getColumnIndex("top"));
        depInfo.setTop(top);
        long updateTopTime = cursor.getLong(cursor.getColumnIndex("topTime"));
        depInfo.setTopTime(updateTopTime);
        int state = cursor.getInt(cursor.getColumnIndex("state"));
        depInfo.setState(state);

        String guid = cursor.getString(cursor.getColumnIndex("guid"));
        long sort = cursor.getLong(cursor.getColumnIndex("sort"));
        if(contact != null && contact.getGuid().equals(guid)) {
            if(depInfo.getState() == 1 || depInfo.getState() ==5) {
                depInfo.setSort(sort);
            }
            contact.getDepInfos().add(depInfo);
        }
        else {
            contact = new Contact();

            List<Contact.DepInfo> depInfoList = new ArrayList<Contact.DepInfo>();
            if(depInfo.getState() == 1 || depInfo.getState() ==5) {
                depInfo.setSort(sort);
                depInfoList.add(depInfo);
            }

            contact.setDepInfos(depInfoList);

        }
        // The contact state sticks at the first 1 or 5 seen and is otherwise replaced by each row:
        // rows with states 3, 1, 5 leave it at 1.
        if(contact.getState() == null || (contact.getState()!=1 && contact.getState()!=5)) {
            contact.setState(depInfo.getState());
        }

        // 常用联系人标志取最新的
        if(contact.getIsFrequentUser()!=1)
        {
            contact.setIsFrequentUser(cursor.getInt(cursor.getColumnIndex("isoften")));
        }

        // The first non-empty nick_name wins as the remark name.
        if(TextUtils.isEmpty(contact.getRemarkName())) {
            contact.setRemarkName(cursor.getString(cursor.getColumnIndex("nick_name")));
        }

        // 仅仅填充一部分字段
        if(depInfo.getState() == 1 || TextUtils.isEmpty(contact.getContactId())) {

            contact.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            contact.setContactId(cursor.getString(cursor.getColumnIndex("contactId")));
            contact.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            contact.setName(cursor.getString(cursor.getColumnIndex("name")));
            String icon = cursor.getString(cursor.getColumnIndex("icon"));
            contact.setIcon(icon);
            contact.setBindMobile(cursor.getString(cursor.getColumnIndex("bindmobile")));
            contact.setIsMobileVisible(cursor.getInt(cursor.getColumnIndex("isMobileVisible")));
            contact.setCountryCode(cursor.getString(cursor.getColumnIndex("countryCode")));
            contact.setVisible(cursor.getInt(cursor.getColumnIndex("visible")));
            contact.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
            contact.setPosition(cursor.getString(cursor.getColumnIndex("position")));
            int sex = cursor.getInt(cursor.getColumnIndex("sex"));
            contact.setSex(sex);
            contact.setSort(cursor.getInt(cursor.getColumnIndex("sort")));

            // Compares identity with the last list entry, so a Contact merged over several rows is
            // added once.
            if (contacts.isEmpty() || contacts.get(contacts.size() - 1) != contact) {
                contacts.add(contact);
            }
        }

        return contact;
    }

    /**
     * 查找部门下的联系人节点
     */
    public static List<Node> getChildNodesByDepId(String dep_id) {
        // Only rows with state 1 become nodes. A null cursor gives an empty list.
        Cursor cursor = new AppDbProvider().query(MatchURI.CONTACT, new String[]{"userId","guid","visible","state"}, "departmentId=?", new String[]{dep_id}, null);
        List<Node> childs = new ArrayList<Node>();
        if(cursor == null) {
            return childs;
        }
        try {
            while (cursor.moveToNext()) {
                String userId = cursor.getString(cursor.getColumnIndex("userId"));
                String guid = cursor.getString(cursor.getColumnIndex("guid"));
                int visible = cursor.getInt(cursor.getColumnIndex("visible"));
                int state = cursor.getInt(cursor.getColumnIndex("state"));

                if(state == 1) {
                    // 有userId的为成员节点(2)，否则为未激活节点(3)，以guid标识
                    int ntype = 2;
                    String nid = userId;
                    if (TextUtils.isEmpty(userId)) {
                        ntype = 3;
                        nid = guid;
                    }
                    Node n = new Node(nid, ntype,visible);
                    n.setVisible(visible);
                    childs.add(n);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "getChildNodesByDepId  " + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return childs;
    }

    /**
     * 刷新contacttable 的 visible字段
     */
    public static void updateVisible(int type, String[] vc) {
        // Clears visible on every row and then sets it to 1 for each id in vc, inside one
        // transaction. Type 1 matches guid and type 2 matches contactId; any other type, or a null
        // vc, leaves every row at 0. For example, type 2 with {"a","b"} leaves only the rows with
        // contactId a or b visible.
        AppDbProvider provider = new AppDbProvider();
        SQLiteDatabase db = provider.initDb(MatchURI.CONTACT);
        db.beginTransaction();
        try {
            //先把所有行的visible置为0，再把指定的用户置为1
            ContentValues values = new ContentValues();
            values.put("visible", 0);
            // A null where clause updates every row.
            provider.update(MatchURI.CONTACT, values, null, null);
            if (vc != null) {
                for (int i = 0; i < vc.length; ++i) {
                    values = new ContentValues();
                    values.put("visible", 1);
                    if (type == 1) {
                        //根据Guid来更新
                        provider.update(MatchURI.CONTACT, values, "guid=?", new String[]{vc[i]});
                    } else if (type == 2) {
                        //根据contactid来更新数据
                        provider.update(MatchURI.CONTACT, values, "contactId=?", new String[]{vc[i]});
                    }
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error("updateVisible(String[] vc)", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 更新表的所有行的visible字段。
     */
    public static void updateVisible(int visible) {
        // Sets visible on every row without a transaction; the database returned by initDb is not
        // used.
        AppDbProvider provider = new AppDbProvider();
        provider.initDb(MatchURI.CONTACT);

        try {
            ContentValues values = new ContentValues();
            values.put("visible", visible);
            provider.update(MatchURI.CONTACT, values, null, null);
        } catch(Exception e)
        {
            Logger.error("updateVisible(boolean isVisible)", e.getMessage());
        }
    }

    /**
     * 更新常用联系人标记
     */
    public static void updateOftenContact(String uid, int often) {
        // The uid argument is matched against guid. The listener is called only after the update
        // returns, so a thrown update skips the notification.
        AppDbProvider provider = new AppDbProvider();
        try {
            ContentValues value = new ContentValues();
            value.put("isoften", often);
            provider.update(MatchURI.CONTACT, value, "guid=?", new String[]{uid});
            if(contactUpdateListener != null){
                contactUpdateListener.onUpdateByGuid(uid);
            }
        } catch(Exception e)
        {
            Logger.error(TAG,"updateOftenContact(String uid,int often) "+e.getMessage());
        }
    }

    /**
     * 更新名片名
     */
    public static void updateRemarkName(String uid, String remark) {
        // Writes nick_name, which both fill helpers read as the remark name. The listener is
        // notified the same way as in updateOftenContact.
        AppDbProvider provider = new AppDbProvider();
        try {
            ContentValues value = new ContentValues();
            value.put("nick_name", remark);
            provider.update(MatchURI.CONTACT, value, "guid=?", new String[]{uid});
            if(contactUpdateListener != null){
                contactUpdateListener.onUpdateByGuid(uid);
            }
        } catch(Exception e)
        {
            Logger.error(TAG,"updateRemarkName(String guid,String remark) "+e.getMessage());
        }
    }



    /**
     * 据userid和contactid查询匹配的联系人记录
     *
     * @param isUserId 是否按userid查找，如果否，则按contactid查找
     */
    public static Contact getContactById(String id,boolean isUserId) {
        // A userId lookup reads the matching rows directly. A contactId lookup takes the guid of
        // the first matching row and queries again by guid, so all department rows of that person
        // are merged. When nothing matches, the loop finds no row and null is returned.
        AppDbProvider provider = new AppDbProvider();

        String cloumb = isUserId ? "userId" : "contactId";
        Cursor cursor = provider.query(MatchURI.CONTACT, ContactTable.selections, cloumb+"=?", new String[]{id}, null);
        if(cursor != null && !isUserId && cursor.moveToNext()) {
            String guid = cursor.getString(cursor.getColumnIndex("guid"));
            closeCursor(cursor);
            cursor = provider.query(MatchURI.CONTACT, ContactTable.selections, "guid=?", new String[]{guid}, null);
        }
        Contact contact = null;
        try {
            while (cursor!= null && cursor.moveToNext()) {
                contact = fillContact(cursor, contact);
            }
        } catch(Exception e)
        {
            Logger.error(TAG,"getContactByUserId  "+e.getMessage());
        } finally {
            closeCursor(cursor);
        }

        return contact;
    }

    public static Contact getContactByGuid(String guid)
    {
        AppDbProvider provider = new AppDbProvider();
        // Folds every row with this guid into one Contact; it returns null when there is no row or
        // no cursor.
        Cursor cursor = provider.query(MatchURI.CONTACT, ContactTable.selections, "guid=?", new String[]{guid}, null);
        Contact contact = null;
        if(cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    contact = fillContact(cursor, contact);
                }
            } catch (Exception e) {
                Logger.error(TAG, "getContactByUserId  " + e.getMessage());
            } finally {
                closeCursor(cursor);
            }
        }
        return contact;
    }

    /**
     * Contact 查询结果填充
     */
    private static Contact fillContact(Cursor cursor, Contact contact) {
        // Works like fillSimpleContact, with these differences: a continuing row's DepInfo is
        // appended only for state 1 or 5, no sort is stored, and more columns are read, such as
        // phone, sign, user type, tags and extField.
        Contact.DepInfo depInfo = new Contact.DepInfo();
        String depId = cursor.getString(cursor.getColumnIndex("departmentId"));
        depInfo.setDepId(depId);

        String contactId = cursor.getString(cursor.getColumnIndex("contactId"));
        depInfo.setContactId(contactId);

        int top = cursor.getInt(cursor.getColumnIndex("top"));
        depInfo.setTop(top);
        long updateTopTime = cursor.getLong(cursor.getColumnIndex("topTime"));
        depInfo.setTopTime(updateTopTime);

        int state = cursor.getInt(cursor.getColumnIndex("state"));
        depInfo.setState(state);
        String guid = cursor.getString(cursor.getColumnIndex("guid"));
        if(contact != null&&TextUtils.equals(contact.getGuid(), guid)) {
            if(depInfo.getState() == 1|| depInfo.getState() ==5) {
                contact.getDepInfos().add(depInfo);
            }

        }
        else {
            contact = new Contact();

            List<Contact.DepInfo> depInfoList = new ArrayList<Contact.DepInfo>();
            if(depInfo.getState() == 1|| depInfo.getState() ==5) {
                depInfoList.add(depInfo);
            }
            contact.setDepInfos(depInfoList);

        }
        if(contact.getState() == null || (contact.getState()!=1 && contact.getState()!=5)) {
            contact.setState(depInfo.getState());
        }

        // 常用联系人标志取最新的
        if(contact.getIsFrequentUser()!=1)
        {
            contact.setIsFrequentUser(cursor.getInt(cursor.getColumnIndex("isoften")));
        }

        if(TextUtils.isEmpty(contact.getRemarkName())) {
            contact.setRemarkName(cursor.getString(cursor.getColumnIndex("nick_name")));
        }

        // 仅仅填充一部分字段
        if(depInfo.getState() == 1|| TextUtils.isEmpty(contact.getContactId())) {
            contact.setContactId(cursor.getString(cursor.getColumnIndex("contactId")));
            contact.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            contact.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            contact.setName(cursor.getString(cursor.getColumnIndex("name")));

            String icon = cursor.getString(cursor.getColumnIndex("icon"));
            contact.setIcon(icon);
            String position = cursor.getString(cursor.getColumnIndex("position"));
            contact.setPosition(position);
            String phone = cursor.getString(cursor.getColumnIndex("phone"));
            contact.setMobile(phone);
            String sign = cursor.getString(cursor.getColumnIndex("sign"));
            contact.setSign(sign);
            int userType = cursor.getInt(cursor.getColumnIndex("usertype"));
            contact.setUserType(userType);
            int optTag = cursor.getInt(cursor.getColumnIndex("OPT_TAG"));
            contact.setOptTag(optTag);
            long updateTag = cursor.getLong(cursor.getColumnIndex("UPDE_TAG"));
            contact.setUpdateTag(updateTag);
            contact.setBindMobile(cursor.getString(cursor.getColumnIndex("bindmobile")));
            contact.setIsMobileVisible(cursor.getInt(cursor.getColumnIndex("isMobileVisible")));

            String extField = cursor.getString(cursor.getColumnIndex("extField"));
            contact.setExtField(extField);
            contact.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
            if (depInfo.getState() == 1|| depInfo.getState() ==5) {
                // Inside this block, visible is taken only from a state 1 row, or from a state 5
                // row when no contactId has been set yet.
                contact.setVisible(cursor.getInt(cursor.getColumnIndex("visible")));
            }
            contact.setCountryCode(cursor.getString(cursor.getColumnIndex("countryCode")));
            contact.setGuid(cursor.getString(cursor.getColumnIndex("guid")));

        }

        return contact;
    }

    /**
     * Builds comma-separated '?' markers, for example 3 gives "?,?,?". Callers only use it with a
     * positive count.
     */
    private static String makePlaceholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * Accepts null and logs close failures, so the finally blocks that call it never throw.
     */
    private static void closeCursor(Cursor cursor){
        try {
            if(cursor != null){
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error(TAG,"closeCursor  "+e.getMessage());
        }

    }

    /**
     * Within this class, onUpdate follows updateUserContact and onUpdateByGuid follows
     * updateOftenContact and updateRemarkName.
     */
    public interface ContactUpdateListener{
        void onUpdate();
        void onUpdateByUid(String uid);
        void onUpdateByGuid(String guid);
    }
}
