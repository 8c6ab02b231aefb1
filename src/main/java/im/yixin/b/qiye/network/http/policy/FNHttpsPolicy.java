/*
 * Holds the request policy: the URL for each command number, key selection, body and password
 * encryption, and checking the sign on replies. getKey prefers the second key stored in
 * AccountPrefs and falls back to the app secret. A per-request key is derived from that key and a
 * header's unique, so a body encrypted under one unique must be decrypted with the same unique.
 * Password encryption derives its key from the app secret instead. checkSign recomputes the sign
 * from the received headers and body, and also requires the unique to match the local request.
 */
package im.yixin.b.qiye.network.http.policy;

import android.text.TextUtils;

import com.squareup.okhttp.Headers;

import im.yixin.b.qiye.common.config.app.AppInfo;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.env.ServerConfig;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.network.http.util.DigestHelper;
import im.yixin.b.qiye.network.http.util.SecretHelper;
import im.yixin.b.qiye.network.http.util.SecretHelper2;

public class FNHttpsPolicy {

    /**
     * Returned by checkEmptyBody and FNHttpsParser.buildObjToJson when the text is null or empty.
     */
    public final static String emptyJson = "{}";

    //封装url
    public static String buildUrl(final int cmd) {
        // For example, cmd 102 gives the base URL followed by "?c=102".
        return ServerConfig.getBaseUrl() + "?c=" + cmd;
    }

    public static String getKey1() {
        return AppInfo.getAppSecret();
    }

    public static String getKey2() {
        // Read from AccountPrefs on every call, so a value stored through setKey2 takes effect on
        // the next sign or key derivation.
        return AccountPrefs.getAppKey2();
    }

    public static void setKey2(String appKey2) {
        AccountPrefs.setAppKey2(appKey2);
    }

    public static String getKey() {
        // A null or empty key2 falls back to the app secret. Once a non-empty value is stored,
        // every sign and every key from getNewKey uses it instead.
        return TextUtils.isEmpty(getKey2()) ? getKey1() : AccountPrefs.getAppKey2();
    }

    public static String getNewKey(final String g) {
        // Combines the current key with g, normally a header's unique, which gives a different key
        // for each header.
        return SecretHelper.calculateKey(getKey(), g);
    }

    public static String getPWKey(final String buid) {
        // Uses only the app secret, so storing a second key does not change password keys.
        return SecretHelper.calculateKey(getKey1(), buid);
    }


    public static String encryptBody(final String json, final FNHttpsHeader header) {
        // decryptBody with the same header reverses this, because both derive the key from
        // header.getUnique().
        return SecretHelper.encrypt(getNewKey(header.getUnique()), json);
    }

    public static String decryptBody(final String content, final FNHttpsHeader header) {
        return SecretHelper.decrypt(getNewKey(header.getUnique()), content);
    }

    public static String decryptBodyForUnique(final String uniqueId, final String content) {
        // Takes the unique directly, for callers that no longer hold the header, and decrypts with
        // SecretHelper2 rather than SecretHelper.
        return SecretHelper2.decrypt(getNewKey(uniqueId), content);
    }

    public static String encryptPW(final String content, final FNHttpsHeader header) {
        // The key comes from getPWKey, so decryptBody cannot reverse this even with the same
        // header.
        return SecretHelper.encrypt(getPWKey(header.getUnique()), content);
    }

    public static String checkEmptyBody(String body) {
        // Null or empty input becomes "{}", and any other text passes through unchanged.
        return TextUtils.isEmpty(body) ? FNHttpsPolicy.emptyJson : body;
    }

    public static boolean checkSign(final Headers header, final String body,
                                    final FNHttpsHeader local) {
        try {
            // The received headers are converted first; a missing time header throws and ends in
            // the catch.
            FNHttpsHeader convert = FNHttpsHeader.convert(header);
            // The sign is recomputed with the current getKey(), so storing or clearing key2
            // between request and reply makes the check fail.
            String signServer = DigestHelper.getSign(FNHttpsPolicy.getKey(),
                    String.valueOf(convert.getTime()), convert.getUnique(), body);
            // A missing sign header reads as null and never equals the computed sign.
            if (!signServer.equals(convert.getSign())) {
                return false;
            }
            // A matching unique ties the reply to this request, so a correctly signed reply meant
            // for another request is rejected.
            if (local.getUnique().equals(convert.getUnique())) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            // Any exception, including one from the digest, is reported as a failed check rather
            // than thrown.
            Logger.error("check sign failed");
            return false;
        }
    }

    /**
     * Command numbers passed to buildUrl; for example, LOGIN gives "?c=102". The values are
     * neither contiguous nor sorted, and the compiler accepts two names with the same value, so
     * search the whole interface before adding a number.
     */
    public interface CMD {
        int VALIDUSER = 100;
        int CREATE_USER = 101;
        int LOGIN = 102;
        int SEND_CODE = 103;
        int VALID_CODE = 104;
        int VALID_PW = 105;
        int FIND_PW = 106;
        int BIZ_LOGIN = 107;
        int GET_USER_ACTIVE_STATE = 108;
        int SEND_SMS_CODE = 109;

        int CHECK_UPDATE_NOTLOGIN = 112;
        int CHECK_SMS_CODE = 113;
        int BIND_ACCOUNT = 114;

        int UPDATE_USERINFO = 402;
        int UPDATE_PW = 403;
        int GETUSER_STATUS = 405;

        int LOGINEDCODE = 400;
        int SET_BUSY = 404;
        int INLINE_EMAIL_AUTH = 414;   //邮箱登录相关
        int INLINE_EMAIL_BIND = 412;
        int INLINE_EMAIL_BIND_INFO = 415;
        int ACT_INLINE_EMAIL_UNBIND = 413;
        int VALID_PW_SETTING = 406;  //安全设置
        int SEND_SMS_CODE_LOGINED = 419;
        int REMOVE_MOBILE = 455;
        int INVITE_ACTIVE = 456;

        int GET_APP_LIST = 410;

        int WEB_CONFIRM_LOGIN = 408;
        int CANCEL_WEB_LOGIN = 407;
        int IS_MOBILE_VISIBLE = 418;
        int UPDATE_MOBILE = 417;

        int GET_BATCH_USERINFO = 449;
        int GET_USER_APP_GROUP_SET = 464;  //桌面管理
        int SAVE_USER_APP_GROUP_SET = 465;
        int GET_SENIOR = 466;

        int BIND_MAIL_ACCOUNT = 451;
        int SEND_CODE_LOGINED = 452;
        int GET_DESKTOP_ONLINE_USER = 461;  //电脑端在线用户信息
        int SYSTEM_EMOJI = 460;
        int SESSION_GET_TOP_LIST = 429;//置顶api
        int SESSION_SET_TOP = 430;
        int SESSION_SET_TOP_BAT = 437;
        int SESSION_CANCEL_TOP = 431;
        int SESSION_CANCEL_TOP_BAT = 453;
        int URGE_STATUS_QUERY = 439;


        int GET_UPGRADE_INFO = 600;//升级api

        int GET_COMPANY_CONFIG = 501;

        int CHECK_CREATE_GROUP = 700;
        int CHECK_CHANGE_OWNER = 701;
        int CHECK_ADD_MEMBER_TO_GROUP = 702;
        int CHECK_ADD_ADMINS = 703;
        int GET_QR_CODE = 704;
        int RESET_QR_CODE = 705;
        int ADD_GROUP_BY_QR_CODE = 706;


        //消息提醒列表
        int IMPORTANT_NOTICE = 537;

        //反馈
        int FEEDBACK_UNREAD = 558;
        int FEEDBACK_URL = 559;
        int SUBMIT_FEEDBACK = 560;


        int ATTENDANCE_LIST = 771;
        int DO_PUNCH = 772;
        int PROCESS_LIST = 773;
        int DO_OUTTING_PUNCH = 774;
        int FIELD_WORK = 775;
        int OUTTING_PUNCH_DETAIL = 776;
        int PUNCH_DETAIL = 770;
        //会议
        int TEL_CONFIG = 550;
        int TEL_DETAIL = 555;
        int TEL_GET_CANCEL = 556;
        int TEL_CONFERENCE = 557;
        int TEL_CONFERENCE_LIST = 551;
        int TEL_HISTORY = 552;
        int TEL_CREATE_NOW = 564;
        int TEL_RECREATE_NOW = 565;
        int TEL_GET_NOW_INFO = 566;
        int TEL_ADD_MEMBER = 567;
        int TEL_SET_MEMBER = 568;
        int TEL_END_NOW = 569;
        int TEL_MY = 562;
        int TEL_GET_NOW_LIST = 563;
        int TEL_All_MUTE = 611;
        int TEL_BOOK = 614;
        int TEL_GET_DETAILANDSTATUS = 561;

        int GET_VISIBLE_PERMISSION = 450;

        //邮件
        int MAIL_BIND = 538;
        int MAIL_UNBIND = 539;
        int MAIL_GET = 540;

        int FETCH_TASKS = 620;
        int UPDATE_TASKS = 621;
        int DELETE_TASKS = 622;
        int FETCH_LABELS = 623;
        int UPDATE_LABELS = 624;
        int DELETE_LABELS = 625;
        int SORT_LABELS = 626;
        int SET_TASK_ALARM = 627;
        int FETCH_TASK_COMMENTS = 628;
        int ADD_TASK_COMMENT = 629;
        int DELETE_TASK_COMMENT = 630;
        int UPDATE_TASK_STATUS = 631;
        int UPDATE_TASK_LABEL = 632;

        int FETCH_UNREAD_TASK_MESSAGES = 635;
        int SET_TASK_MESSAGE_READ = 634;
        int URGE_TASK = 636;

        //权限
        int UPDATE_PERMISSION = 741;
        int ADD_FOLDER_PERMISSION = 740;
        int FETCH_DISK_PERMISSION = 739;
        int FETCH_FOLDER_PERMISSION = 738;
        int REMOVE_PERMISSION = 742;
        int TRANSFER_PERMISSION = 743;

        //自定表单
        int DELETE_QUESTION = 750;
        int QUESTION_INFO = 751;

        //文件管理
        int CREATE_FILE = 732;
        int FETCH_FILE_URL = 733;
        int MOVE_FILE = 734;

        int RENAME_FILE = 735;
        int CREATE_FOLDER = 736;
        int DELETE_FILE = 737;

        int SYNC_DISK_FILE = 731;
        int FETCH_DISK_USAGE = 730;
        int CLOUD_DISK_FILE = 570;
        int CLOUD_DISK_CREATE_FILE = 570;
        int CLOUD_DISK_UPDATE_FILE = 571;
        int CLOUD_DISK_DELETE_FILE = 572;
        int CLOUD_DISK_GET_FILE = 573;
        int CLOUD_DISK_LIST_FILES = 574; //获取文件列表
        int CLOUD_DISK_LIST_FILE_REVISION = 575;
        int CLOUD_DISK_SYNC_FILE = 576;
        int CLOUD_DISK_LIST_RECENT = 577;//获取最近访问信息
        int CLOUD_DISK_LIST_ROOTS = 578;//获取首页
        int CLOUD_DISK_LIST_GROUP = 579;//获取群信息
        int CLOUD_DISK_PREVIEW = 580;//预览缩图
        int CLOUD_DISK_TICKET = 581;//预览票据
        int CLOUD_DISK_START_UPLOAD_FILE = 582;//开始上传
        int CLOUD_DISK_QUERY_UPLOAD_FILE = 583;//查询上传点
        int CLOUD_DISK_CREATE_GROUP = 584;//创建群网盘
        int CLOUD_DISK_SYNC_FILE_BY_PAGE = 585;//查询文件
        int CLOUD_DISK_GET_ORG = 586;//根据id获取组织

        int ADD_COLLECT_STICKERS = 421;
        int ADD_FAVOR = 433;
        int ADD_FAVORS = 438;
        int DELETE_COLLECT_STICKERS = 422;
        int DELETE_FAVORS = 434;
        int DISPLAY_USER_COLLECT = 1002;
        int FETCH_COLLECT_STICKERS = 424;
        int FETCH_FAVORS = 432;
        int REORDER_COLLECT_STICKERS = 423;
        int USER_COLLECT = 1001;
        int SECURITY_INFO_SEND_EMAIL = 488;
        int SECURITY_SCAN_QRCODE = 489;

        int PROTOCOL_VERSION = 487;//协议版本

        int ADD_GET_TICKET = 901;
        int VALIDATE_JS = 902;
        int ADD_GET_WEB_LIST = 900;
        int FETCH_SPECIAL_CONTACT_MESSAGE = 905;
        int MIXPUSH_REGISTER = 908;
        int MIXPUSH_UNREGISTER = 909;
        int NOS_UPLOAD_RECORD = 907;

        //用户
        int GET_USERLIST = 443;
        int GET_USERINFO = 442;
        int GET_FREQUENT_USER_LIST = 441;
        int SET_FREQUENT_USER = 440;

        //关联账号
        int GET_DEPARTMENT = 444;
        int GET_CHILD_BY_DEPID = 445;
        int SEARCH_NAME = 446;
        int SET_REMARK_NAME = 447;
        int GET_REMARK_LIST = 448;
        int ELARNING_SIGN = 980;
        int TS_COUNT = 529;
        int TS_DEL_MSG = 532;
        int TS_DEL_MSG_ALL = 533;
        int TS_GET_FEEDLIST = 521;
        int TS_GET_FEED = 522;
        int TS_GET_COMMENTLIST = 526;
        int TS_PUT_COMMENT = 524;
        int TS_PUT_FEED = 520;
        int TS_PUT_SMILE = 525;
        int TS_GET_MSG = 531;
        int TS_REMOVE_COMMENT = 527;
        int TS_REMOVE_FEED = 523;
        int TS_REMOVE_SMILE = 528;
        int TS_SET_TIME = 530;

        int TS_GET_USER_FEEDLIST = 534;

        int TS_GET_TOPICLIST = 535;

        int TS_GET_COMMENT_AFTER_COMMENTID = 536;
    }

    /**
     * SCMD values start at 10000, above every CMD value, so the two sets never overlap.
     * ADD_GROUP_BY_QR_CODE exists in both with different values, so always qualify it with the
     * interface name.
     */
    public interface SCMD {
        int ADD_GROUP_BY_QR_CODE = 10000;
        int VALID_QR = 10001;
    }
}
