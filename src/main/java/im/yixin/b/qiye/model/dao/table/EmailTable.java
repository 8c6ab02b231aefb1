/*
 * Defines the local email table for the email assistant: its column names, its creation SQL and
 * the mapping from an Email to ContentValues. onUpgrade creates the table when the old version is
 * 0 or 1. getContentValues produces rows that fit this schema, keyed by mid.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.module.work.email.Email;

/**
 *	邮件助手		
 */
public class EmailTable extends SQLTable {
	
	public static final String TABLE_NAME = "email";//邮件表
	
	public final static class Columns extends BaseColumns {
		
		public static final String MID = "mid";//邮件id

		public static final String TIMETAG = "timetag";//邮件标识

		public static final String SENTDATE = "sentdate";//邮件发送时间

		/**
		 * FROM and TO are SQL keywords, so the sender and receiver columns are named from_acount
		 * and to_acount.
		 */
		public static final String FROM = "from_acount";//发送邮箱
		
		public static final String TO = "to_acount";//接收邮箱

		public static final String SUBJECT = "subject";//主题

		public static final String ATTACHMENT = "attachment";//是否有附件

		public static final String CONTENT = "content";//邮箱内容

		public static final String READ = "read";//邮件是否已读、未读

		public static final String ATTACH_URL = "attach_url";//附件下载地址

		public static final String MSG_ID = "msg_id";//消息id，外键和msg对应
	}

	/**
	 * Projection listing every column in schema order, for queries that read whole email rows.
	 */
	public static String[] selections = new String[] { Columns.MID,
			Columns.TIMETAG,
			Columns.SENTDATE,
			Columns.FROM,
			Columns.TO,
			Columns.SUBJECT,
			Columns.ATTACHMENT,
			Columns.CONTENT,
			Columns.READ,
			Columns.ATTACH_URL,
			Columns.MSG_ID
	};

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		Logger.d("emailtable::onupgrade ==" + oldVersion);
		if (oldVersion == 0 || oldVersion == 1) {// 新建立表，或者版本1升级
			// createTable builds a single statement, so one execSQL call creates the table.
			db.execSQL(createTable());
		}
	}

	@Override
	public String createTable() {
		Logger.d("emailTable::createtable....." + getName());
		StringBuffer sql = new StringBuffer()
				.append("CREATE TABLE  IF NOT EXISTS ")
				.append(getName())
				.append("(")
				.append(Columns.MID).append(" VARCHAR PRIMARY KEY,")//本邮件保存到本地的id
				.append(Columns.TIMETAG).append(" LONG,")//时间跳程 此字段尽量设置为索引
				.append(Columns.SENTDATE).append(" LONG,")
				.append(Columns.FROM).append(" VARCHAR,")//发送邮箱
				.append(Columns.TO).append(" VARCHAR,")//接收邮箱
				.append(Columns.SUBJECT).append(" VARCHAR,")//主题
				.append(Columns.ATTACHMENT).append(" INTEGER,")//是否有附件
				.append(Columns.CONTENT).append(" VARCHAR,")//邮箱内容
				.append(Columns.READ).append(" INTEGER, ")//是否已读
				.append(Columns.ATTACH_URL).append(" VARCHAR, ")//附件下载地址
				.append(Columns.MSG_ID).append(" VARCHAR)");//消息id，外键和msg对应
		return sql.toString();
	}

	@Override
	public String getName() {
		return TABLE_NAME;
	}
	
	/**
	 * New rows always start unread, with read set to 0. attach_url is not filled here, so it stays
	 * null on insert.
	 */
	public static ContentValues getContentValues(Email email) {
		ContentValues values = new ContentValues();
		values.put(Columns.TIMETAG, email.getTimetag());
		values.put(Columns.SENTDATE, email.getSentDate());
		values.put(Columns.FROM, email.getFrom());
		values.put(Columns.TO, email.getTo());
		values.put(Columns.SUBJECT, email.getSubject());
		values.put(Columns.MID, email.getMid());
		values.put(Columns.ATTACHMENT, email.getAttachment());
		values.put(Columns.CONTENT, email.getContent());
		values.put(Columns.READ, 0);
		values.put(Columns.MSG_ID, email.getMsgId());
		return values;
	}
}
