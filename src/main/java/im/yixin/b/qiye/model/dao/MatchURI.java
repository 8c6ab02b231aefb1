/*
 * Binds each logical table to one SQLTable instance and to the database it lives in.
 * AppDatabaseHelper.initApp walks all constants to register each table with its database.
 * AppDbProvider takes a constant to find both the database to open and the table object that runs
 * the SQL, so adding a table means adding a constant here.
 */
package im.yixin.b.qiye.model.dao;

import im.yixin.b.qiye.model.dao.db.DB;
import im.yixin.b.qiye.model.dao.table.AppAideTable;
import im.yixin.b.qiye.model.dao.table.AtListTable;
import im.yixin.b.qiye.model.dao.table.BgRecordTable;
import im.yixin.b.qiye.model.dao.table.ContactTable;
import im.yixin.b.qiye.model.dao.table.DepartmentTable;
import im.yixin.b.qiye.model.dao.table.DiskPermissionTable;
import im.yixin.b.qiye.model.dao.table.DiskStorageTable;
import im.yixin.b.qiye.model.dao.table.DraftTable;
import im.yixin.b.qiye.model.dao.table.EmailTable;
import im.yixin.b.qiye.model.dao.table.FavorTable;
import im.yixin.b.qiye.model.dao.table.LabelTable;
import im.yixin.b.qiye.model.dao.table.NoticeTable;
import im.yixin.b.qiye.model.dao.table.RecentSortTable;
import im.yixin.b.qiye.model.dao.table.SQLTable;
import im.yixin.b.qiye.model.dao.table.StickersCollectionTable;
import im.yixin.b.qiye.model.dao.table.TaskMessageTable;
import im.yixin.b.qiye.model.dao.table.TaskTable;
import im.yixin.b.qiye.model.dao.table.TeamNoticeTable;
import im.yixin.b.qiye.model.dao.table.UrgeTable;
import im.yixin.b.qiye.model.dao.table.VoiceTransTable;
import im.yixin.b.qiye.module.clouddisk.model.dao.table.TeamExtTable;
import im.yixin.b.qiye.module.clouddisk.model.dao.table.TeamFileMetaTable;
import im.yixin.b.qiye.module.session.unread.table.SessionExitTable;
import im.yixin.business.qiye.module.session.teamMsgReply.draft.ReplyDraftTable;

public enum MatchURI {

    /**
     * DRAFT is the only table stored in DB.BASE; every other constant uses DB.FL.
     */
    DRAFT(new DraftTable(), DB.BASE),
    CONTACT(new ContactTable(), DB.FL),
    DEPARTMENT(new DepartmentTable(), DB.FL),
    TEAMNOTICE(new TeamNoticeTable(), DB.FL),
    ATLIST(new AtListTable(), DB.FL),
    // 保存最近会话的排序
    RECENTSORT(new RecentSortTable(), DB.FL),
    APPAIDE(new AppAideTable(), DB.FL),
    // 通告
    NOTICE(new NoticeTable(), DB.FL),
    // 邮件
    EMAIL(new EmailTable(), DB.FL),
    STICKERS_COLLECTION(new StickersCollectionTable(), DB.FL),
    //语音转换成文字
    VOICE_TRANS(new VoiceTransTable(), DB.FL),
    BGRECORD(new BgRecordTable(), DB.FL),
    FAVOR(new FavorTable(), DB.FL),

    // cloud disk tables
    TEAM_EXT(new TeamExtTable(), DB.FL),
    TEAM_FILE_META(new TeamFileMetaTable(), DB.FL),
    // task tables
    TASKS(new TaskTable(), DB.FL),
    LABELS(new LabelTable(), DB.FL),
    TASK_UNREAD_MESSAGES(new TaskMessageTable(), DB.FL),

    SESSION_EXIT_TIMESTAMP(new SessionExitTable(), DB.FL),

    TEAM_MSG_REPLY_DRAFT(new ReplyDraftTable(), DB.FL),
    DISK_STORAGE(new DiskStorageTable(), DB.FL),
    DISK_PERMISSION(new DiskPermissionTable(), DB.FL),
    
    URGE(new UrgeTable(), DB.FL)
    ;

    /**
     * Each constant holds a single table object, created when the enum loads and shared by all
     * callers.
     */
    public SQLTable table;

    /**
     * AppDbProvider.initDb reads isAccountDir and tDb from this to open the database on demand.
     */
    public DB db;

    /**
     * initApp registers the tables in this declaration order.
     */
    private MatchURI(SQLTable table, DB dbdir) {
        this.table = table;
        this.db = dbdir;
    }
}
