/*
 * Defines the SQLite "contact" table and converts server responses and Contact objects into
 * ContentValues for writing rows. createTable builds the schema, and onUpgrade reuses it along
 * with a column migration keyed on the old database version. The two projection arrays fix which
 * columns reads return. The row builders differ in which columns they touch: rows built from
 * server data reset OPT_TAG to 0, while rows built from a local Contact set OPT_TAG to 1 and stamp
 * UPDE_TAG with the current time in milliseconds.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;
import android.text.TextUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.network.http.res.ContactResInfo;
import im.yixin.b.qiye.network.http.res.UserResInfo;

public class ContactTable extends SQLTable {
    public static final String TABLE_NAME = "contact";

    /**
     * Narrower projection than selections: it leaves out PHONE, SIGN, USERTYPE, OPT_TAG, UPDE_TAG
     * and EXTFIELD, giving 19 of the 25 columns.
     */
    public static String[] simpleSelections = new String[]{
            Columns.USERID, Columns.CONTACTID, Columns.EMAIL, Columns.NAME, Columns.ICON, Columns.STATE, Columns.NICK_NAME
            , Columns.ISOFTEN, Columns.ISMOBILEVISIBLE, Columns.MOBILE, Columns.DEPARTMENTID, Columns.TOP, Columns.TOP_TIME, Columns.COUNTRY_CODE,
            Columns.VISIBLE, Columns.POSITION, Columns.GUID,Columns.SEX,Columns.SORT
    };

    /**
     * Lists all 25 columns that createTable declares, so a new column added to the schema also
     * needs adding here to be read back.
     */
    public static String[] selections = new String[]{
            Columns.USERID, Columns.CONTACTID, Columns.EMAIL, Columns.NAME, Columns.ICON, Columns.STATE, Columns.DEPARTMENTID, Columns.POSITION, Columns.PHONE,
            Columns.SIGN, Columns.USERTYPE, Columns.OPT_TAG, Columns.UPDE_TAG,
            Columns.MOBILE, Columns.ISMOBILEVISIBLE, Columns.NICK_NAME, Columns.ISOFTEN
            , Columns.TOP, Columns.TOP_TIME, Columns.EXTFIELD, Columns.SEX, Columns.VISIBLE, Columns.COUNTRY_CODE, Columns.GUID,Columns.SORT
    };

    @Override
    public String createTable() {
        Logger.debug("createtable....." + getName());
        // contactId is the primary key, so two rows cannot share a contact id. IF NOT EXISTS lets
        // this run against an existing table without error. Defaults matter when a builder omits a
        // column: state and usertype start at 1, OPT_TAG and top at 0, and isMobileVisible and
        // isoften at -1.
        return new StringBuffer().append("CREATE TABLE  IF NOT EXISTS ")
                .append(getName()).append("(")
                .append(Columns.CONTACTID).append(" VARCHAR PRIMARY KEY,")
                .append(Columns.USERID).append(" VARCHAR,")
                .append(Columns.EMAIL).append(" VARCHAR,")
                .append(Columns.NAME).append(" VARCHAR,")
                .append(Columns.ICON).append(" VARCHAR,")
                .append(Columns.STATE).append(" INTEGER DEFAULT 1,")
                .append(Columns.DEPARTMENTID).append(" VARCHAR,")
                .append(Columns.POSITION).append(" VARCHAR,")
                .append(Columns.PHONE).append(" VARCHAR,")
                .append(Columns.SIGN).append(" VARCHAR ,")
                .append(Columns.OPT_TAG).append(" INTEGER DEFAULT 0,")
                .append(Columns.UPDE_TAG).append(" VARCHAR ,")
                .append(Columns.NICK_NAME).append(" VARCHAR ,")
                .append(Columns.MOBILE).append(" VARCHAR ,")
                .append(Columns.USERTYPE).append(" INTEGER DEFAULT 1 ,")
                .append(Columns.ISMOBILEVISIBLE).append(" INTEGER DEFAULT -1 ,")
                .append(Columns.ISOFTEN).append(" INTEGER DEFAULT -1,")
                .append(Columns.COUNTRY_CODE).append(" VARCHAR ,")
                .append(Columns.EXTFIELD).append(" VARCHAR ,")
                .append(Columns.SEX).append(" INTEGER ,")
                .append(Columns.TOP).append(" INTEGER DEFAULT 0 ,")
                .append(Columns.TOP_TIME).append(" VARCHAR ,")
                .append(Columns.GUID).append(" VARCHAR ,")
                .append(Columns.SORT).append(" INTEGER ,")
                .append(Columns.VISIBLE).append(" INTEGER")
                .append(")").toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("contacttable::onupgrade ==" + oldVersion);
        // There are no breaks, so cases fall through. For example, oldVersion 7 runs the CREATE
        // and then adds sort, oldVersion 12 only adds sort, and 15 or higher does nothing. A new
        // migration step belongs after case 14, with its own case labels.
        switch (oldVersion) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                // A failed CREATE is only logged, so control still falls through to the
                // sort-column step.
                try {
                    db.execSQL(createTable());
                } catch (Exception e) {
                    Logger.error("contact", "" + e.getMessage());
                }
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                // Adds the sort column as INTEGER with "0" passed as its default, for tables
                // created before the column was in the schema.
                AppDatabaseHelper.addColumnToTable(db, TABLE_NAME, Columns.SORT, "INTEGER", "0");
        }
    }

    /**
     * Contact table columns.
     */
    public static final class Columns extends BaseColumns {
        public static final String USERID = "userId";
        public static final String CONTACTID = "contactId";
        public static final String EMAIL = "email";
        public static final String NAME = "name";
        public static final String ICON = "icon";
        public static final String STATE = "state";
        public static final String DEPARTMENTID = "departmentId";
        public static final String POSITION = "position";
        public static final String PHONE = "phone";
        public static final String SIGN = "sign";
        /**
         * Set to 0 by the server-data builders and to 1 by the Contact-based builders.
         */
        public static final String OPT_TAG = "OPT_TAG";
        /**
         * Declared VARCHAR but filled with System.currentTimeMillis() by the Contact-based
         * builders.
         */
        public static final String UPDE_TAG = "UPDE_TAG";

        public static final String USERTYPE = "usertype";// 用户类型

        public static final String MOBILE = "bindmobile";// 用户绑定的手机
        public static final String ISMOBILEVISIBLE = "isMobileVisible";// 是否允许查看手机号
        public static final String ISOFTEN = "isoften";// 是否常用
        public static final String NICK_NAME = "nick_name";// 昵称
        public static final String TOP = "top";  // 是否置顶
        public static final String TOP_TIME = "topTime";  // 置顶时间 时间戳

        public static final String EXTFIELD = "extField";
        public static final String SEX = "sex";  // 性别

        public static final String COUNTRY_CODE = "countryCode";  // 国家码

        public static final String VISIBLE = "visible";  // 可见性

        public static final String GUID = "guid";
        public static final String SORT = "sort";
    }



    /**
     * Clears and refills the caller's ContentValues, so the same object can be reused across rows.
     * When isEdit is false it also writes VISIBLE and copies ISOFTEN and NICK_NAME from the cached
     * Contact that has the same guid. If the cache has no such contact, those two columns are
     * omitted, so an insert gets the -1 and null defaults.
     */
    public static ContentValues getContactInfoContentValues(ContentValues values, ContactResInfo user, int visible, boolean isEdit) {
        values.clear();
        values.put(Columns.CONTACTID, user.getC());
        values.put(Columns.DEPARTMENTID, user.getD());
        // userId is written only when it is non-empty and not "0". For example, "0" is skipped,
        // leaving any stored userId untouched on update, while "1024" is written.
        if (!TextUtils.isEmpty(user.getU()) && !"0".equals(user.getU())) {
            values.put(Columns.USERID, user.getU());
        }
        values.put(Columns.STATE, user.getS());
        values.put(Columns.OPT_TAG, 0);
        values.put(Columns.NAME, user.getN());
        values.put(Columns.EMAIL, user.getE());
        values.put(Columns.TOP, user.getP());
        values.put(Columns.TOP_TIME, user.getPt());
        values.put(Columns.ICON, user.getI());
        values.put(Columns.MOBILE, user.getB());
        values.put(Columns.COUNTRY_CODE, user.getA());
        if (!isEdit) {
            values.put(Columns.VISIBLE, visible);
            Contact contact = ContactsDataCache.getInstance().getContactByGuid(user.getG());
            if (contact != null) {
                values.put(Columns.ISOFTEN, contact.getIsFrequentUser());
                values.put(Columns.NICK_NAME, contact.getRemarkName());
            }
        }
        values.put(Columns.ISMOBILEVISIBLE, user.getV());
        values.put(Columns.PHONE, user.getM());
        values.put(Columns.GUID, user.getG());
        values.put(Columns.POSITION, user.getPos());
        values.put(Columns.SEX, user.getSex());
        values.put(Columns.SORT, user.getO());
        return values;
    }

    /**
     * Writes only user-level columns, leaving the contact fields of the row alone.
     */
    public static ContentValues getUserInfoContentValues(ContentValues values, UserResInfo user) {
        values.clear();
        values.put(Columns.USERID, user.getI());
        // A state of 1 or 5 is not written, so an update keeps the stored state and an insert gets
        // the default of 1. Any other value, such as 2, is written.
        if (user.getS() != 1 && user.getS() != 5) {
            values.put(Columns.STATE, user.getS());
        }
        values.put(Columns.USERTYPE, user.getU());
        values.put(Columns.OPT_TAG, 0);
        return values;
    }

    /**
     * Builds a full row from a Contact, including its key contactId and its departmentId. USERID
     * and STATE are added together, and only when userId is non-empty and not "0". NICK_NAME,
     * ISOFTEN, TOP, TOP_TIME and VISIBLE are never set here.
     */
    public static ContentValues getContactAllContentValues(Contact contactItem) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(contactItem.getUserId()) && !"0".equals(contactItem.getUserId())) {
            values.put(Columns.USERID, contactItem.getUserId());
            values.put(Columns.STATE, contactItem.getState());
        }
        values.put(Columns.EMAIL, contactItem.getEmail());
        values.put(Columns.NAME, contactItem.getRealName());
        values.put(Columns.ICON, contactItem.getIcon());
        values.put(Columns.POSITION, contactItem.getPosition());
        values.put(Columns.PHONE, contactItem.getMobile());
        values.put(Columns.SIGN, contactItem.getSign());
        values.put(Columns.USERTYPE, contactItem.getUserType());
        values.put(Columns.OPT_TAG, 1);
        values.put(Columns.UPDE_TAG, System.currentTimeMillis());

        values.put(Columns.MOBILE, contactItem.getBindMobile());
        values.put(Columns.ISMOBILEVISIBLE, contactItem.getIsMobileVisible());

        values.put(Columns.CONTACTID, contactItem.getContactId());

        values.put(Columns.DEPARTMENTID, contactItem.getDepartmentId());

        values.put(Columns.COUNTRY_CODE, contactItem.getCountryCode());
        values.put(Columns.EXTFIELD, contactItem.getExtField());
        values.put(Columns.SEX, contactItem.getSex());

        values.put(Columns.GUID, contactItem.getGuid());
        values.put(Columns.SORT, contactItem.getSort());
        return values;
    }

    /**
     * Same as getContactAllContentValues minus USERID, STATE, CONTACTID and DEPARTMENTID. An
     * update with these values therefore cannot change a row's key, department, user id or state.
     */
    public static ContentValues getContactContentValues(Contact contactItem) {
        ContentValues values = new ContentValues();
        values.put(Columns.EMAIL, contactItem.getEmail());
        values.put(Columns.NAME, contactItem.getRealName());
        values.put(Columns.ICON, contactItem.getIcon());
        values.put(Columns.POSITION, contactItem.getPosition());
        values.put(Columns.PHONE, contactItem.getMobile());
        values.put(Columns.SIGN, contactItem.getSign());
        values.put(Columns.USERTYPE, contactItem.getUserType());
        values.put(Columns.OPT_TAG, 1);
        values.put(Columns.UPDE_TAG, System.currentTimeMillis());
        values.put(Columns.MOBILE, contactItem.getBindMobile());
        values.put(Columns.ISMOBILEVISIBLE, contactItem.getIsMobileVisible());
        values.put(Columns.COUNTRY_CODE, contactItem.getCountryCode());
        values.put(Columns.EXTFIELD, contactItem.getExtField());
        values.put(Columns.SEX, contactItem.getSex());
        values.put(Columns.GUID, contactItem.getGuid());
        values.put(Columns.SORT, contactItem.getSort());
        return values;
    }

    /**
     * createTable and debug logging use this name, and onUpgrade passes TABLE_NAME directly, so
     * both must stay equal.
     */
    @Override
    public String getName() {
        return TABLE_NAME;
    }
}
