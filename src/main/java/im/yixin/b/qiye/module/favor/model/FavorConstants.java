/*
 * Shared codes for the favorites model: type codes that FavorModel picks from a message, source
 * codes for the chat kind, the state codes FavorManager moves items between, and ID_EMPTY for an
 * item that has no server id yet.
 */
package im.yixin.b.qiye.module.favor.model;

public interface FavorConstants {
    /** 普通文本 */
    int TYPE_TEXT = 1;
    /** 语音消息 */
    int TYPE_AUDIO = 2;
    /** 图片 */
    int TYPE_PIC = 3;
    /** 文件 */
    int TYPE_FILE = 4;
    /** OA */
    int TYPE_OA = 5;
    /** 三方 */
    int TYPE_THIRD = 6;
    /** 链接分享消息 */
    int TYPE_LINK = 7;
    /** 合并转发消息 */
    int TYPE_MERGE = 8;
    int TYPE_VIDEO = 9;
    int TYPE_FOLDER = 10;
    /** 问卷 */
    int TYPE_QUESTION = 11;
    /** 考勤 */
    int TYPE_ATTENDANCE = 12;

    int NUM_OF_TYPE = 10;

    /** 用于搜索关键字的分割符号 */
    String SEARCH_DELIMITER = "┇";

    int SRC_P2P = 1;
    int SRC_TEAM = 2;
    int SRC_AIDE = 3;


    int NO_PROCESS = 1;

    /** 标记位 */
    int STATUS_ONLINE_NORMAL = 1;
    int STATUS_ONLINE_DELETE = 2;
    /**
     * Offline states are set locally before any sync; syncFavors only acts on the two online
     * states.
     */
    int STATUS_OFFLINE_NORMAL = 11;
    int STATUS_OFFLINE_DELETE = 12;

    long ID_EMPTY = -1;

    /** extra */
    String EXTRA_FAVOR = "EXTRA_FAVOR";

    String SEARCH_LIMIT = "50";
}
