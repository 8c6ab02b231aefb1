/*
 * Reads and writes typed key-value preferences through PreferenceUtils, addressing each entry by
 * the table name and key carried on an FNPreferences object, and holds groups of key-name
 * constants for those tables. put branches on the preference's declared type, casts the supplied
 * Object to that type and calls the matching PreferenceUtils setter. The typed getters skip any
 * type check and forward straight to the matching PreferenceUtils getter. Every call first fetches
 * the context from AppState, so AppState must already hold one. Each nested interface pairs a
 * tableName with a set of key strings and an isAccount flag.
 */
package im.yixin.b.qiye.model.dao.preferences;

import android.content.Context;

import im.yixin.qiye.common.util.PreferenceUtils;
import im.yixin.app.qiye.model.state.AppState;

/**
 * All members are static and the class keeps no fields of its own, so every call works only from
 * its arguments, AppState and PreferenceUtils.
 */
public class FNPreferencesDao {

    /**
     * Stores the value under the preference's key; the value must match the preference's type.
     */
    public static boolean put(FNPreferences preferences, Object o) {
        // The application context is used rather than whatever AppState returns directly, so no
        // activity-scoped context is handed on. A null from AppState.getContext() throws here,
        // before any type is checked.
        Context applicationContext = AppState.getContext().getApplicationContext();
        // Branches are tested in the order INT, FLOAT, LONG, BOOLEAN, STRING. A null mType throws
        // on the first equals call. A type outside these five falls through to return false
        // without writing anything.
        FNPreferenceType mType = preferences.mType;
        if (mType.equals(FNPreferenceType.INT)) {
            // The cast is only checked at run time. Passing a Long for an INT preference throws
            // ClassCastException, and passing null throws NullPointerException when intValue
            // unboxes it. The FLOAT, LONG and BOOLEAN branches behave the same way for their own
            // types.
            return PreferenceUtils.putInt(applicationContext, preferences.getTabName(), preferences.kName, ((Integer) o).intValue());
        }
        if (mType.equals(FNPreferenceType.FLOAT)) {
            return PreferenceUtils.putFloat(applicationContext, preferences.getTabName(), preferences.kName, ((Float) o).floatValue());
        }
        if (mType.equals(FNPreferenceType.LONG)) {
            return PreferenceUtils.putLong(applicationContext, preferences.getTabName(), preferences.kName, ((Long) o).longValue());
        }
        if (mType.equals(FNPreferenceType.BOOLEAN)) {
            // The Boolean is unboxed and then boxed again before the call, so a null o throws here
            // just as it does in the numeric branches.
            return PreferenceUtils.putBoolean(applicationContext, preferences.getTabName(), preferences.kName,
                    Boolean.valueOf(((Boolean) o).booleanValue()));
        }
        if (mType.equals(FNPreferenceType.STRING)) {
            // Unlike the other branches, a null o passes the String cast and reaches putString
            // unchanged.
            return PreferenceUtils.putString(applicationContext, preferences.getTabName(), preferences.kName, (String) o);
        }
        // false is returned both for an unrecognised type and for a false result from a
        // PreferenceUtils setter, so callers cannot tell the two apart from the result alone.
        return false;
    }

    /**
     * None of the getters consult mType, so the caller must choose the getter that matches the
     * type the value was stored with. The second argument is forwarded unchanged as the last
     * argument of the PreferenceUtils getter for the same table and key.
     */
    public static int getInt(FNPreferences preferences, int i) {
        return PreferenceUtils.getInt(AppState.getContext().getApplicationContext(), preferences.getTabName(), preferences.kName, i);
    }

    public static float getFloat(FNPreferences preferences, float f) {
        return PreferenceUtils.getFloat(AppState.getContext().getApplicationContext(), preferences.getTabName(), preferences.kName, f);
    }

    public static long getLong(FNPreferences preferences, long l) {
        return PreferenceUtils.getLong(AppState.getContext().getApplicationContext(), preferences.getTabName(), preferences.kName, l);
    }

    /**
     * The String argument is passed through as given, null included.
     */
    public static String getString(FNPreferences preferences, String s) {
        return PreferenceUtils.getString(AppState.getContext().getApplicationContext(), preferences.getTabName(), preferences.kName, s);
    }

    public static boolean getBoolean(FNPreferences preferences, boolean z) {
        return PreferenceUtils.getBoolean(AppState.getContext().getApplicationContext(), preferences.getTabName(), preferences.kName, z);
    }

    /**
     * Fields of an interface are implicitly public static final, so the modifiers written here add
     * nothing. Each value is a compile-time constant that is inlined into the classes using it, so
     * after a string is edited, those classes must be recompiled before they see the new value.
     */
    public interface Boss {
        public static final boolean isAccount = true;
        public static final String tableName = "boss";

        public static final String enforce_boss_mode = "enforce_boss_mode";
        public static final String enforce_normal_mode = "enforce_normal_mode";
        public static final String is_boss_mode = "is_boss_mode";
        public static final String is_first_enter = "is_first_enter";
    }

    /**
     * Several stored strings differ from their constant names: key_is_biz_email is "bizemail",
     * key_company_id is "companyid" and key_http_key2 is "key2". Meanwhile key_third_type and
     * key_third_type_update_version keep the key_ prefix inside their values. When tracing stored
     * data, search by the string rather than the constant name.
     */
    public interface Common {
        public static final boolean isAccount = false;
        public static final String tableName = "common";

        public static final String key_account = "account";
        public static final String key_bindmobile = "bindmobile";
        public static final String key_email = "email";
        public static final String key_is_biz_email = "bizemail";
        public static final String key_hasbind = "hasbind";
        public static final String key_needbind = "needbind";
        public static final String key_special_mail = "special_mail";
        public static final String key_code = "code";
        public static final String key_companytype = "companytype";
        public static final String key_company_id = "companyid";
        public static final String key_nim_token = "nim_token";
        public static final String key_logout_type = "logout_type";
        public static final String key_app_account = "app_account";
        public static final String key_third_type = "key_third_type";
        public static final String key_third_type_update_version = "key_third_type_update_version";
        public static final String key_http_key2 = "key2";
        public static final String key_app_account_type = "app_account_type";
        public static final String set_first_favor_action = "set_first_favor_action";
        public static final String revoke_action_isopen = "revoke_action_isopen";
        public static final String need_relogin = "need_relogin";
        public static final String key_photo_quick_send_id = "photo_quick_send_id";
        public static final String has_float_window_permission = "has_float_window_permission";
        public static final String key_device_serial = "key_device_serial";
        public static final String need_reload_top_session = "need_reload_top_session";
        public static final String secret_protocol_hasread = "secret_protocol_hasread";
        public static final String key_top_local_data_sync = "key_top_local_data_sync";
        public static final String key_voice_trans_first_use = "voice_trans_first_use";
        public static final String appaide_v2_dataload = "appaide_v2_dataload";
    }

    /**
     * Unlike most keys in this class, UPDATE_VISIBLE_TIMETAG, VISIBLE_PERMISSION,
     * SPECIAL_OFTEN_CONTACT, IS_MOBILE_BIND and IS_EMAIL_BIND keep upper case in their string
     * values.
     */
    public interface Contact {
        public static final boolean isAccount = true;
        public static final String tableName = "contact";

        public static final String DEFAULT_ICON_URL = "default_icon_url";
        public static final String SHOW_CONTACTS_NUMBER = "show_contacts_number";
        public static final String LAST_UPDATE_CONTACT_TIME = "last_update_contact_time";
        public static final String LAST_UPDATE_DEPARTMENT_TIME = "last_update_department_time";
        public static final String SHOW_CONTACT_UPDATE = "show_contact_update";
        public static final String SHOW_BIZ_NEWS = "show_biz_news";
        public static final String UPDATE_VISIBLE_TIMETAG = "UPDATE_VISIBLE_TIMETAG";
        public static final String VISIBLE_PERMISSION = "VISIBLE_PERMISSION";
        public static final String CARD_FIELDS = "card_fields";
        public static final String CONTACT_LOADING = "contact_loading";
        public static final String SPECIAL_OFTEN_CONTACT = "SPECIAL_OFTEN_CONTACT";
        public static final String CAN_SEARCH = "can_search";
        public static final String UPDATE_REMARK_LIST_TIMETAG = "update_remark_list_timetag";
        public static final String UPDATE_FREQUENT_LIST_TIMETAG = "update_frequent_list_timetag";
        public static final String NEED_RELOAD_CONTACT = "need_reload_contact";
        public static final String IS_MOBILE_BIND = "IS_MOBILE_BIND";
        public static final String IS_EMAIL_BIND = "IS_EMAIL_BIND";
    }

    public interface Emoticon {
        public static final boolean isAccount = true;
        public static final String tableName = "emoticon";

        public static final String last_emoticon_name = "last_emoticon_name";
        public static final String last_emoticon_update_time = "last_emoticon_update_time";
    }

    /**
     * tableName is the plural "favors". offlineFavorNumber and isInvalidFavorDeleted are stored
     * under snake_case strings rather than their camel-case names.
     */
    public interface Favor {
        public static final boolean isAccount = true;
        public static final String tableName = "favors";

        public static final String fetch_timetag = "fetch_timetag";
        public static final String offlineFavorNumber = "offline_favor_number";
        public static final String favor_exceed = "favor_exceed";
        public static final String isInvalidFavorDeleted = "is_invalid_favor_deleted";
    }

    /**
     * tableName is the singular "fileConfig", which differs from the interface name.
     */
    public interface FileConfigs {
        public static final boolean isAccount = true;
        public static final String tableName = "fileConfig";

        public static final String fileExpire = "file_expire";
    }

    /**
     * tableName starts with a capital letter, as the Settings and Work tables also do.
     */
    public interface Notification {
        public static final boolean isAccount = true;
        public static final String tableName = "Notification";

        public static final String key_status_bar_notification_config = "status_bar_notification_config";
        public static final String key_sb_notify_toggle = "sb_notify_toggle";
    }

    /**
     * tableName is "OpenPlatform", not the interface name.
     */
    public interface OPlatform {
        public static final boolean isAccount = false;
        public static final String tableName = "OpenPlatform";

        public static final String our_web_list = "our_web_list";
        public static final String our_oauth_list = "our_oauth_list";
        public static final String imp_notice_creators = "imp_notice_creators";
        public static final String imp_notice_count = "imp_notice_count";
        public static final String tel_hint_count = "tel_hint_count";
        public static final String tel_now_enter_flag = "tel_now_enter_flag";
        public static final String webview_front_size = "webview_front_size";
    }

    public interface Session {
        public static final boolean isAccount = false;
        public static final String tableName = "session";

        public static final String double_clicke_audio_record_tip = "double_clicke_audio_record_tip";
        public static final String message_loaded_before_enter_team = "message_loaded_before_enter_team";
    }

    /**
     * key_multiply_mobile_notify and key_user_status drop the key_ prefix in their values.
     * p2p_tutorial_show2 and team_tutorial_show2 are separate keys from the unsuffixed ones, so
     * each pair is stored as two independent entries.
     */
    public interface Settings {
        public static final boolean isAccount = true;
        public static final String tableName = "Settings";

        public static final String new_todo_msg_last_tab = "new_todo_msg_last_tab";
        public static final String key_multiply_mobile_notify = "multiply_mobile_notify";
        public static final String key_user_status = "user_status";
        public static final String file_send_new = "file_send_new";
        public static final String audio_chat_action_new = "audio_chat_action_new";
        public static final String video_chat_action_new = "video_chat_action_new";
        public static final String location_new = "location_new";
        public static final String question_new = "question_new";
        public static final String take_video_new = "take_video_new";
        public static final String cloud_disk_tab = "cloud_disk_tab";
        public static final String last_version = "last_version";
        public static final String app_version = "app_version";
        public static final String protocol_version = "protocol_version";
        public static final String client_close_file_share = "client_close_file_share";
        public static final String client_close_file_assistant = "client_close_file_assistant";
        public static final String person_disk_sync_time = "person_disk_sync_time";
        public static final String corp_disk_sync_time = "corp_disk_sync_time";
        public static final String p2p_tutorial_show = "p2p_tutorial_show";
        public static final String team_tutorial_show = "team_tutorial_show";
        public static final String p2p_tutorial_show2 = "p2p_tutorial_show2";
        public static final String team_tutorial_show2 = "team_tutorial_show2";
        public static final String global_search_tutorial_isshow = "global_search_tutorial_isshow";
        public static final String new_work_panel_tutorial_isshow = "new_work_panel_tutorial_isshow";
        public static final String user_type = "user_type";
        public static final String video_member_limit = "video_member_limit";
        public static final String senior_limit_list_raw = "senior_limit_list_raw";
        public static final String file_cloud_disk = "file_cloud_disk";
        public static final String config_water_mark = "config_water_mark";
        public static final String task_receiver_limit = "task_receiver_limit";
        public static final String app_group_sort = "app_group_sort";
        public static final String update_indicators = "update_indicators";
        public static final String user_config = "user_config";
        public static final String confirm_private_policy = "confirm_private_policy";
        public static final String pull_full_contacts = "pull_full_contacts";
        public static final String security_unlock_type = "security_unlock_type";
        public static final String security_unlock_finger_print_try_times = "security_unlock_finger_print_try_times";
        public static final String security_unlock_gesture_try_times = "security_unlock_gesture_try_times";
        public static final String security_unlock_setting_dialog_show = "security_unlock_setting_dialog_show";
        public static final String security_unlock_gesture_pwd = "security_unlock_gesture_pwd";
        public static final String get_biz_news = "get_biz_news";
    }

    /**
     * hasUsed is stored as "system_emoji_used" and rawData as "raw_data", so neither value matches
     * its constant name.
     */
    public interface SystemEmoji {
        public static final boolean isAccount = false;
        public static final String tableName = "system_emoji";

        public static final String hasUsed = "system_emoji_used";
        public static final String rawData = "raw_data";
    }

    /**
     * labels_timetag is stored as the singular "label_timetag".
     */
    public interface Todo {
        public static final boolean isAccount = true;
        public static final String tableName = "todo";

        public static final String tasks_timetag = "tasks_timetag";
        public static final String labels_timetag = "label_timetag";
        public static final String todo_action = "todo_action";
        public static final String add_task_tour = "add_task_tour";
        public static final String todo_tour = "todo_tour";
        public static final String unread_task_message = "unread_task_message";
    }

    /**
     * key_enforce_msg is stored without the key_ prefix, as "enforce_msg".
     */
    public interface Upgrade {
        public static final boolean isAccount = false;
        public static final String tableName = "upgrade";

        public static final String last_remind_time = "last_remind_time";
        public static final String last_check_time = "last_check_time";
        public static final String key_enforce_msg = "enforce_msg";
    }

    /**
     * tableName is "UrgeManager", while every key value here matches its constant name exactly.
     */
    public interface Urge {
        public static final boolean isAccount = true;
        public static final String tableName = "UrgeManager";
        public static final String key_urge_open = "key_urge_open";
        public static final String key_last_urge_send_time = "key_last_urge_send_time";
        public static final String key_urge_use_times = "key_urge_use_times";
        public static final String key_urge_ignore_times = "key_urge_ignore_times";
    }

    /**
     * Three values differ from their names: key_app_list is stored as "app_list",
     * worksns_has_post_url as "work_sns_has_post" and worksns_topic_list_cache as
     * "worksns_topics_list_cache".
     */
    public interface Work {
        public static final boolean isAccount = true;
        public static final String tableName = "Work";

        public static final String key_app_list = "app_list";
        public static final String worksns_has_post_url = "work_sns_has_post";
        public static final String worksns_unread_feed_count = "worksns_unread_feed_count";
        public static final String worksns_unread_notice_count = "worksns_unread_notice_count";
        public static final String worksns_feed_list = "worksns_feed_list";
        public static final String worksns_topic_list_cache = "worksns_topics_list_cache";
        public static final String worksns_last_unread_account = "worksns_last_unread_account";
        public static final String contact_update_time = "contact_update_time";
        public static final String has_enter_biz_contact = "has_enter_biz_contact";
        public static final String bind_mail = "bind_mail";
        public static final String bind_inline_mail = "bind_inline_mail";
        public static final String is_load_bind_mail = "is_load_bind_mail";
        public static final String is_load_bind_inline_mail = "is_load_bind_inline_mail";
        public static final String detected_url_count = "detected_url_count ";
        public static final String is_first_enter_phone_meeting = "is_first_enter_phone_meeting";
        public static final String clip_detect_last_url = "clip_detect_last_url";
    }
}
