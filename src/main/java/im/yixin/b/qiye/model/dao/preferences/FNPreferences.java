/*
 * Names each stored preference as an enum constant that carries a table name, a key, a value type
 * and whether it belongs to the logged-in account. Callers read and write through the constant
 * itself: put and the typed getters hand the constant, plus the value or the caller's default, to
 * FNPreferencesDao. getTabName makes the account-scoped table name by putting the current account
 * and "#" in front of the table name. Account-scoped values of different users therefore sit under
 * different table names, while shared ones use the bare name.
 */
package im.yixin.b.qiye.model.dao.preferences;

import im.yixin.b.qiye.common.prefs.AccountPrefs;

public enum FNPreferences {
    /**
     * Account-scoped LONG in Settings: with account u1 it is kept under table u1#Settings with key
     * corp_disk_sync_time.
     */
    CORP_DISK_SYNC_TIME("Settings", "corp_disk_sync_time", FNPreferenceType.LONG, true),
    PERSON_DISK_SYNC_TIME("Settings", "person_disk_sync_time", FNPreferenceType.LONG, true),

    // 文件助手
    FILE_EXPIRE("fileConfig", "file_expire", FNPreferenceType.INT, true),

    // 收藏离线文件操作数量
    OFFLINE_FAVORS("favors", "offline_favor_number", FNPreferenceType.INT, true),
    // 无效离线收藏是否被删除
    INVALID_OFFLINE_FAVOR("favors", "is_invalid_favor_deleted", FNPreferenceType.BOOLEAN, true),
    /**
     * These BOOLEAN flags are account-scoped, so each account keeps its own value in its own
     * prefixed Settings table.
     */
    LOCATION_NEW("Settings", "location_new", FNPreferenceType.BOOLEAN, true),
    FILE_SEND_NEW("Settings", "file_send_new", FNPreferenceType.BOOLEAN, true),
    CLOUD_DISK_NEW("Settings", "file_cloud_disk", FNPreferenceType.BOOLEAN, true),
    QUESTION_NEW("Settings", "question_new", FNPreferenceType.BOOLEAN, true),
    TAKE_VIDEO_NEW("Settings", "take_video_new", FNPreferenceType.BOOLEAN, true),
    /**
     * Declared INT, so the matching reader is getInt.
     */
    CLOUD_DISK_TAB("Settings", "cloud_disk_tab", FNPreferenceType.INT, true),
    // 网页缓存开关
    ENABLE_WEBVIEW_CACHE("Settings", "enable_webview_cache", FNPreferenceType.BOOLEAN, true),

    //登录后的原始账号
    ACCOUNT("common", "account", FNPreferenceType.STRING, false),
    //登录需要的token
    NIMTOKEN("common", "nim_token", FNPreferenceType.STRING, false),
    //已登录的原始账号
    APPACCOUNT("common", "app_account", FNPreferenceType.STRING, false),
    //已登录原始账号的类型
    ACCOUNT_TYPE("common", "app_account_type", FNPreferenceType.INT, false),
    //特殊邮箱地址
    SpecialMail("common", "special_mail", FNPreferenceType.STRING, false),

    /**
     * Entries in common marked false are shared by all accounts: getTabName returns plain common
     * whoever is logged in.
     */
    APPKEY2("common", "key2", FNPreferenceType.STRING, false),
    COMPANYID("common", "companyid", FNPreferenceType.STRING, false),
    HASBIND("common", "hasbind", FNPreferenceType.INT, false),
    BINDMOBILE("common", "bindmobile", FNPreferenceType.STRING, false),
    NEEDBIND("common", "needbind", FNPreferenceType.INT, false),
    CODE("common", "code", FNPreferenceType.STRING, false),
    COMPANYTYPE("common", "companytype", FNPreferenceType.INT, false),
    /**
     * The upgrade entries are not account-scoped, so their times are read from the same upgrade
     * table after an account switch.
     */
    UPGRADE_REMIND("upgrade", "last_remind_time", FNPreferenceType.LONG, false),
    UPGRADE_CHECK("upgrade", "last_check_time", FNPreferenceType.LONG, false),
    ENFORCE("upgrade", "enforce_msg", FNPreferenceType.STRING, false),
    IS_BIZ("common", "bizemail", FNPreferenceType.BOOLEAN, false),
    EMAIL("common", "email", FNPreferenceType.STRING, false),

    /**
     * Account-scoped INT in Settings, unlike the shared common entries just above it.
     */
    STATUS("Settings", "user_status", FNPreferenceType.INT, true),

    AUDIO_CHAT_ACTION_NEW("Settings", "audio_chat_action_new", FNPreferenceType.BOOLEAN, true),

    VIDEO_CHAT_ACTION_NEW("Settings", "video_chat_action_new", FNPreferenceType.BOOLEAN, true),

    ///< 拉取全部组织架构开关
    PULL_FULL_CONTACTS("Settings", "pull_full_contacts", FNPreferenceType.BOOLEAN, true),

    // 隐私声明相关
    CONFIRM_PRIVATE_POLICY("Settings", "confirm_private_policy", FNPreferenceType.BOOLEAN, true),

    /**
     * 状态栏消息通知toggle。
     */
    NOTIFY_TOGGLE("Notification", "sb_notify_toggle", FNPreferenceType.BOOLEAN, true),

    /**
     * 状态栏消息通知
     */
    NOTIFICATION_CONFIG("Notification", "status_bar_notification_config", FNPreferenceType.STRING, true),

    /**
     * Shared across accounts, so getTabName never calls AccountPrefs.getAccount for it.
     */
    LOGOUTTYPE("common", "logout_type", FNPreferenceType.INT, false),

    /**
     * The whole list is held as one STRING value in the account-scoped Work table.
     */
    APPLIST("Work", "app_list", FNPreferenceType.STRING, true),

    BIZ_CONTACT_UPDATE_TIME("Work", "contact_update_time", FNPreferenceType.LONG, true),
    HAS_ENTER_BIZ_CONTACT("Work", "has_enter_biz_contact", FNPreferenceType.BOOLEAN, true),

    QUICK_SEND_PHOTO("Work", "photo_quick_send_id", FNPreferenceType.LONG, true),

    /**
     * Every OpenPlatform entry is marked false, so all of them live in one OpenPlatform table
     * shared by every account.
     */
    OUR_WEB_LIST("OpenPlatform", "our_web_list", FNPreferenceType.STRING, false),
    IMP_NOTICE_CREATORS("OpenPlatform", "imp_notice_creators", FNPreferenceType.STRING, false),
    TEL_HINT_COUNT("OpenPlatform", "tel_hint_count", FNPreferenceType.INT, false),
    IMP_NOTICE_COUNT_HINT("OpenPlatform", "imp_notice_count", FNPreferenceType.STRING, false),
    OUR_OAUTH_LIST("OpenPlatform", "our_oauth_list", FNPreferenceType.STRING, false),
    WEBVIEW_FRONT_SIZE("OpenPlatform", "webview_front_size", FNPreferenceType.INT, false),

    /**
     * 缓存的朋友圈列表
     */
    WORKSNS_FEEDS_CACHE("Work", "worksns_feed_list", FNPreferenceType.STRING, true),

    CLIP_DETECT_LAST_URL("Work", "clip_detect_last_url", FNPreferenceType.STRING, true),
    /**
     * The key keeps its trailing space, so only that exact string matches.
     */
    DETECTED_URL_COUNT("Work", "detected_url_count ", FNPreferenceType.INT, true),

    /**
     * 缓存的邮箱绑定信息
     */
    BIND_MAIL("Work", "bind_mail", FNPreferenceType.STRING, true),

    /**
     * A BOOLEAN kept in the same account-scoped Work table as the STRING entries around it.
     */
    IS_LOAD_BIND_EMAIL("Work", "is_load_bind_mail", FNPreferenceType.BOOLEAN, true),

    BIND_INLINE_MAIL("Work", "bind_inline_mail", FNPreferenceType.STRING, true),

    IS_LOAD_BIND_INLINE_EMAIL("Work", "is_load_bind_inline_mail", FNPreferenceType.BOOLEAN, true),

    WORKSNS_HAS_POST_URL("Work", "work_sns_has_post", FNPreferenceType.STRING, true),

    /**
     * The boss table is account-scoped; with account u1 both flags live under u1#boss.
     */
    IS_BOSS_MODE("boss", "is_boss_mode", FNPreferenceType.BOOLEAN, true),
    IS_FIRST_ENTER_BOSS("boss", "is_first_enter", FNPreferenceType.BOOLEAN, true),
    /**
     * Settings entries marked true land in the account's own prefixed table; the INT and STRING
     * here are read with getInt and getString.
     */
    USER_TYPE("Settings", "user_type", FNPreferenceType.INT, true),
    USER_CONFIG("Settings", "user_config", FNPreferenceType.STRING, true),

    /**
     * Account-scoped INT in Settings; it and LAST_VERSION share the table and differ only by key.
     */
    APP_VERSION("Settings", "app_version", FNPreferenceType.INT, true),

    GET_BIZ_NEWS("Settings", "get_biz_news", FNPreferenceType.BOOLEAN, true),

    /**
     * 未读的说说数
     */
    WORKSNS_FEEDS_UNREAD("Work", "worksns_unread_feed_count", FNPreferenceType.INT, true),
    WORKSNS_NOTICE_UNREAD("Work", "worksns_unread_notice_count", FNPreferenceType.INT, true),
    WORKSNS_NOTICE_LAST_UNREAD_ACCOUNT("Work", "worksns_last_unread_account", FNPreferenceType.STRING, true),
    WORKSNS_TOPIC_LIST("Work", "worksns_topics_list_cache", FNPreferenceType.STRING, true),
    // 是否需要重新登录
    NEED_RELOGIN("common", "need_relogin", FNPreferenceType.BOOLEAN, false),
    /**
     * Shared BOOLEAN in common, read with getBoolean.
     */
    APP_AIDE_V2_DATALOAD("common", "appaide_v2_dataload", FNPreferenceType.BOOLEAN, false),

    // 双击录音提示
    DOUBLE_CLICKE_AUDIO_RECORD_TIP("session", "double_clicke_audio_record_tip", FNPreferenceType.BOOLEAN, false),

    // 进入群聊前加载的消息
    MESSAGE_LOADED_BEFORE_ENTER_TEAM("session", "message_loaded_before_enter_team", FNPreferenceType.STRING, false),

    // 撤回按钮是否开放
    REVOKE_ACTION_ISOPEN("common", "revoke_action_isopen", FNPreferenceType.BOOLEAN, false),

    /**
     * Shared across accounts: whoever is logged in, it is read from plain common under key
     * key_device_serial.
     */
    DEVICE_SERIAL("common", "key_device_serial", FNPreferenceType.STRING, false),
    NEED_RELOAD_TOP_SESSION("common", "need_reload_top_session", FNPreferenceType.BOOLEAN, false),

    // 联系人显示数量
    SHOW_CONTACTS_NUMBER("contact", "show_contacts_number", FNPreferenceType.INT, true),

    // 联系人更新时间戳
    LAST_UPDATE_CONTACT_TIMETAG("contact", "last_update_contact_time", FNPreferenceType.LONG, true),
    /**
     * Every contact entry is account-scoped; the timetags are LONGs and are read with getLong.
     */
    LAST_UPDATE_DEPARTMENT_TIMETAG("contact", "last_update_department_time", FNPreferenceType.LONG, true),
    DEFAULT_ICON_URL("contact", "default_icon_url", FNPreferenceType.STRING, true),
    CARD_FIELDS("contact", "card_fields", FNPreferenceType.STRING, true),
    CAN_SEARCH("contact", "can_search", FNPreferenceType.INT, true),
    UPDATE_FREQUENT_LIST_TIMETAG("contact", "update_frequent_list_timetag", FNPreferenceType.LONG, true),
    UPDATE_REMARK_LIST_TIMETAG("contact", "update_remark_list_timetag", FNPreferenceType.LONG, true),
    /**
     * kName is kept exactly as written, upper case included.
     */
    UPDATE_VISIBLE_TIMETAG("contact", "UPDATE_VISIBLE_TIMETAG", FNPreferenceType.LONG, true),

    ///< 特殊的常用联系人
    SPECIAL_OFTEN_CONTACT("contact", "SPECIAL_OFTEN_CONTACT", FNPreferenceType.STRING, true),
    ///< 通讯录权限
    VISIBLE_PERMISSION("contact", "VISIBLE_PERMISSION", FNPreferenceType.STRING, true),
    ///< 数据加载标记
    CONTACT_LOADING("contact", "contact_loading", FNPreferenceType.INT, true),

    // 显示组织架构更新提示
    SHOW_CONTACT_UPDATE("contact", "show_contact_update", FNPreferenceType.BOOLEAN, true),

    /**
     * Account-scoped BOOLEAN under the contact table.
     */
    SHOW_BIZ_NEWS("contact", "show_biz_news", FNPreferenceType.BOOLEAN, true),

    //是否绑定手机
    IS_MOBILE_BIND("contact", "IS_MOBILE_BIND", FNPreferenceType.BOOLEAN, true),
    //是否绑定邮箱
    IS_EMAIL_BIND("contact", "IS_EMAIL_BIND", FNPreferenceType.BOOLEAN, true),

    // 第三方服务类型
    THIRD_TYPE("common", "key_third_type", FNPreferenceType.INT, false),
    /**
     * Like THIRD_TYPE, a shared INT in common.
     */
    THIRD_TYPE_VERSION("common", "key_third_type_update_version", FNPreferenceType.INT, false),

    // 最近使用的表情
    LAST_EMOTICON_NAME("emoticon", "last_emoticon_name", FNPreferenceType.STRING, true),
    LAST_EMOTICON_UPDATE_TIME("emoticon", "last_emoticon_update_time", FNPreferenceType.LONG, true),

    // 语音转文字是否首次使用
    VOICE_TRANS_FIRSTUSE("common", "voice_trans_first_use", FNPreferenceType.BOOLEAN, false),

    /**
     * Shared BOOLEAN in common, with the same table for every account.
     */
    LOCAL_SESSION_TOP_SYNC("common", "key_top_local_data_sync", FNPreferenceType.BOOLEAN, false),
    // 是否进入过收藏界面
    SET_FIRST_FAVOR_ACTION("common", "set_first_favor_action", FNPreferenceType.BOOLEAN, false),
    /**
     * favors is account-scoped, so with account u1 this timetag lives under u1#favors.
     */
    FETCH_FAVOR_ACTION("favors", "fetch_timetag", FNPreferenceType.LONG, true),
    FAVOR_EXCEED("favors", "favor_exceed", FNPreferenceType.BOOLEAN, true),

    // 临时保存已选择的电话菜单
    TEL_NOW_ENTER_FLAG("common", "tel_now_enter_flag", FNPreferenceType.INT, false),

    /**
     * UrgeManager entries are account-scoped; the use and ignore counts are LONGs, read with
     * getLong.
     */
    URGE("UrgeManager", "key_urge_open", FNPreferenceType.BOOLEAN, true),
    LAST_URGE_SEND_TIME("UrgeManager", "key_last_urge_send_time", FNPreferenceType.LONG, true),
    URGE_USE_TIMES("UrgeManager", "key_urge_use_times", FNPreferenceType.LONG, true),
    URGE_IGNORE_TIMES("UrgeManager", "key_urge_ignore_times", FNPreferenceType.LONG, true),
    TODO_TASKS_TIMETAG("todo", "tasks_timetag", FNPreferenceType.LONG, true),

    /**
     * Shared across accounts in common.
     */
    HAS_FLOAT_WINDOW_PERMISSION("common", "has_float_window_permission", FNPreferenceType.BOOLEAN, false),

    UNREAD_TASK_MESSAGE_TIMETAG("todo", "unread_task_message", FNPreferenceType.LONG, true),

    /**
     * Declared INT, not BOOLEAN, so it is read with getInt.
     */
    ALLOW_WATER_MARK("Settings", "config_water_mark", FNPreferenceType.INT, true),

    TASK_RECEIVER_LIMIT("Settings", "task_receiver_limit", FNPreferenceType.INT, true),

    VIDEO_MEMBER_LIMIT("Settings", "video_member_limit", FNPreferenceType.INT, true),

    TODO_TOUR("todo", "todo_tour", FNPreferenceType.BOOLEAN, true),
    ADD_TASK_TOUR("todo", "add_task_tour", FNPreferenceType.BOOLEAN, true),
    TODO_ACTION("todo", "todo_action", FNPreferenceType.BOOLEAN, true),

    /**
     * Same account-scoped boss table as IS_BOSS_MODE.
     */
    ENFORCE_BOSS_MODE("boss", "enforce_boss_mode", FNPreferenceType.BOOLEAN, true),
    ENFORCE_NORMAL_MODE("boss", "enforce_normal_mode", FNPreferenceType.BOOLEAN, true),
    /**
     * The system_emoji entries are shared across accounts; the raw data is kept as one STRING.
     */
    SYSTEM_EMOJI_RAWDATA("system_emoji", "raw_data", FNPreferenceType.STRING, false),
    SYSTEM_EMOJI_HASUSED("system_emoji", "system_emoji_used", FNPreferenceType.BOOLEAN, false),
    /**
     * 是否展示群教程（第一个阶段）
     */
    TEAM_TUTORIAL_SHOW("Settings", "team_tutorial_show", FNPreferenceType.BOOLEAN, true),

    /**
     * 是否展示群教程（第二个阶段）
     */
    TEAM_TUTORIAL_SHOW2("Settings", "team_tutorial_show2", FNPreferenceType.BOOLEAN, true),

    /**
     * 是否展示单聊教程（第一个阶段）
     */
    P2P_TUTORIAL_SHOW("Settings", "p2p_tutorial_show", FNPreferenceType.BOOLEAN, true),
    /**
     * 是否展示单聊教程（第二个阶段）
     */
    P2P_TUTORIAL_SHOW2("Settings", "p2p_tutorial_show2", FNPreferenceType.BOOLEAN, true),

    // 是否同意服务协议
    SECRET_PROTOCOL_HASREAD("Settings", "secret_protocol_hasread", FNPreferenceType.BOOLEAN, false),

    // 底部tab指示器
    UPDATE_INDICATORS("Settings", "update_indicators", FNPreferenceType.STRING, true),

    // 上一次主版本号
    LAST_VERSION("Settings", "last_version", FNPreferenceType.INT, true),

    //应用中心固化应用分组信息
    APP_GROUP_SORT("Settings", "app_group_sort", FNPreferenceType.STRING, true),

    // 全局搜索第一次进入是否展示tips
    GLOBAL_SEARCH_TUTORIAL_ISSHOW("Settings", "global_search_tutorial_isshow", FNPreferenceType.BOOLEAN, true),

    // 应用 Tab 第一次展示是否展示 tips
    NEW_WORK_PANEL_TUTORIAL_ISSHOW("Settings", "new_work_panel_tutorial_isshow", FNPreferenceType.BOOLEAN, true),

    // 用户上次进入“任务与抄送”页面所在的 tab
    NEW_TODO_MSG_LAST_TAB("Settings", "new_todo_msg_last_tab", FNPreferenceType.INT, true),

    // 拉取待解锁的高级权限名单
    SENIOR_LIMIT_LIST_RAW("Settings", "senior_limit_list_raw", FNPreferenceType.STRING, true),

    // 解锁方式
    SECURITY_UNLOCK_TYPE("Settings", "security_unlock_type", FNPreferenceType.INT, true),
    // 设置的手势密码
    SECURITY_UNLOCK_GESTURE_PWD("Settings", "security_unlock_gesture_pwd", FNPreferenceType.STRING, true),
    // 是否展示设置手势密码弹窗
    SECURITY_UNLOCK_SETTING_DIALOG_SHOW("Settings", "security_unlock_setting_dialog_show", FNPreferenceType.BOOLEAN, true),
    // 手势密码验证次数
    SECURITY_UNLOCK_GESTURE_TRY_COUNT("Settings", "security_unlock_gesture_try_times", FNPreferenceType.INT, true),
    // 指纹验证次数
    SECURITY_UNLOCK_FINGER_PRINT_TRY_COUNT("Settings", "security_unlock_finger_print_try_times", FNPreferenceType.INT, true),
    // 是否关闭客户端文件传输与共享
    CLOSE_CLIENT_FILE_SHARE("Settings", "client_close_file_share", FNPreferenceType.INT, true),

    // 是否关闭客户端文件助手打开权限
    CLOSE_CLIENT_FILEASSISTANT_OPEN("Settings", "client_close_file_assistant", FNPreferenceType.INT, true),

    // 协议版本
    PROTOCOL_VERSION("Settings", "protocol_version", FNPreferenceType.INT, true),
    /**
     * This lone semicolon ends the constant list so the fields and methods can follow.
     */
    ;

    /**
     * Table name before any account prefix; getTabName adds the prefix when mIsAccount is set.
     */
    public String tName;
    /**
     * Key inside the table; getTabName leaves it unchanged.
     */
    public String kName;
    /**
     * Declared value type; the getters here pass it on without checking it.
     */
    public FNPreferenceType mType;

    /**
     * The constructor always replaces the false initializer with its argument.
     */
    public boolean mIsAccount = false;

    FNPreferences(String tName, String kName, FNPreferenceType type, boolean isAccount) {
        this.tName = tName;
        this.kName = kName;
        this.mType = type;
        this.mIsAccount = isAccount;
    }

    /**
     * Hands this constant and the value to FNPreferencesDao; o is typed Object, so its runtime
     * type is what reaches the DAO.
     */
    public void put(Object o) {
        FNPreferencesDao.put(this, o);
    }

    /**
     * Each typed getter passes this constant and the caller's default val on to FNPreferencesDao.
     */
    public int getInt(int val) {
        return FNPreferencesDao.getInt(this, val);
    }

    public float getFloat(float val) {
        return FNPreferencesDao.getFloat(this, val);
    }

    public long getLong(long val) {
        return FNPreferencesDao.getLong(this, val);
    }

    public String getString(String val) {
        return FNPreferencesDao.getString(this, val);
    }

    public boolean getBoolean(boolean val) {
        return FNPreferencesDao.getBoolean(this, val);
    }

    /**
     * Example: with account u1, CORP_DISK_SYNC_TIME gives u1#Settings, while
     * SECRET_PROTOCOL_HASREAD, also in Settings but not account-scoped, gives Settings. The
     * account is read on every call, so the result follows whoever is logged in at the time.
     */
    public String getTabName() {
        return mIsAccount ? AccountPrefs.getAccount() + "#" + tName : tName;
    }
}
