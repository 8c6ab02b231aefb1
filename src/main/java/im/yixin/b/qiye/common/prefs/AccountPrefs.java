package im.yixin.b.qiye.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;

/**
 * What the app keeps about the signed-in account and its company between runs: login data,
 * switches the server sends with the account, and the time tags of the last syncs.
 */
public class AccountPrefs {
    private static final String FILE = "account_prefs";

    private static SharedPreferences prefs() {
        return AppState.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor edit() {
        return prefs().edit();
    }

    /** Forgets everything kept here. */
    public static void clear() {
        edit().clear().apply();
    }

    public static String getAccount() {
        return prefs().getString("ACCOUNT", "");
    }

    public static void setAccount(String value) {
        edit().putString("ACCOUNT", value).apply();
    }

    public static String getAppAccount() {
        return prefs().getString("APP_ACCOUNT", "");
    }

    public static void setAppAccount(String value) {
        edit().putString("APP_ACCOUNT", value).apply();
    }

    public static String getBindMail() {
        return prefs().getString("BIND_MAIL", "");
    }

    public static void setBindMail(String value) {
        edit().putString("BIND_MAIL", value).apply();
    }

    public static String getCardFields() {
        return prefs().getString("CARD_FIELDS", "[]");
    }

    public static void setCardFields(String value) {
        edit().putString("CARD_FIELDS", value).apply();
    }

    public static String getDefaultIconUrl() {
        return prefs().getString("DEFAULT_ICON_URL", "{}");
    }

    public static void setDefaultIconUrl(String value) {
        edit().putString("DEFAULT_ICON_URL", value).apply();
    }

    public static String getDeviceSerial() {
        return prefs().getString("DEVICE_SERIAL", "");
    }

    public static void setDeviceSerial(String value) {
        edit().putString("DEVICE_SERIAL", value).apply();
    }

    public static String getNimToken() {
        return prefs().getString("NIM_TOKEN", "");
    }

    public static void setNimToken(String value) {
        edit().putString("NIM_TOKEN", value).apply();
    }

    public static String getSpecialOftenContact() {
        return prefs().getString("SPECIAL_OFTEN_CONTACT", "{}");
    }

    public static void setSpecialOftenContact(String value) {
        edit().putString("SPECIAL_OFTEN_CONTACT", value).apply();
    }

    public static String getUserConfig() {
        return prefs().getString("USER_CONFIG", "");
    }

    public static void setUserConfig(String value) {
        edit().putString("USER_CONFIG", value).apply();
    }

    public static String getVisiblePermission() {
        return prefs().getString("VISIBLE_PERMISSION", "");
    }

    public static void setVisiblePermission(String value) {
        edit().putString("VISIBLE_PERMISSION", value).apply();
    }

    public static String getCompanyId() {
        return prefs().getString("COMPANY_ID", "");
    }

    public static void setCompanyId(String value) {
        edit().putString("COMPANY_ID", value).apply();
    }

    public static String getEmail() {
        return prefs().getString("EMAIL", "");
    }

    public static void setEmail(String value) {
        edit().putString("EMAIL", value).apply();
    }

    public static String getSpecialMail() {
        return prefs().getString("SPECIAL_MAIL", "");
    }

    public static void setSpecialMail(String value) {
        edit().putString("SPECIAL_MAIL", value).apply();
    }

    public static String getAppKey2() {
        return prefs().getString("APP_KEY2", "");
    }

    public static void setAppKey2(String value) {
        edit().putString("APP_KEY2", value).apply();
    }

    public static void setCode(String value) {
        edit().putString("CODE", value).apply();
    }

    public static void setBindMobile(String value) {
        edit().putString("BIND_MOBILE", value).apply();
    }

    public static void setUpdateIndicators(String value) {
        edit().putString("UPDATE_INDICATORS", value).apply();
    }

    public static int getAccountType() {
        return prefs().getInt("ACCOUNT_TYPE", 0);
    }

    public static void setAccountType(int value) {
        edit().putInt("ACCOUNT_TYPE", value).apply();
    }

    public static int getAllowWaterMark() {
        return prefs().getInt("ALLOW_WATER_MARK", 0);
    }

    public static void setAllowWaterMark(int value) {
        edit().putInt("ALLOW_WATER_MARK", value).apply();
    }

    public static int getLastVersion() {
        return prefs().getInt("LAST_VERSION", 0);
    }

    public static void setLastVersion(int value) {
        edit().putInt("LAST_VERSION", value).apply();
    }

    public static int getLogoutType() {
        return prefs().getInt("LOGOUT_TYPE", -1);
    }

    public static void setLogoutType(int value) {
        edit().putInt("LOGOUT_TYPE", value).apply();
    }

    public static int getProtocolVersion() {
        return prefs().getInt("PROTOCOL_VERSION", 0);
    }

    public static void setProtocolVersion(int value) {
        edit().putInt("PROTOCOL_VERSION", value).apply();
    }

    public static int getTaskReceiverLimit() {
        return prefs().getInt("TASK_RECEIVER_LIMIT", 0);
    }

    public static void setTaskReceiverLimit(int value) {
        edit().putInt("TASK_RECEIVER_LIMIT", value).apply();
    }

    public static int getCanSearch() {
        return prefs().getInt("CAN_SEARCH", 0);
    }

    public static void setCanSearch(int value) {
        edit().putInt("CAN_SEARCH", value).apply();
    }

    public static int getShowContactsNumber() {
        return prefs().getInt("SHOW_CONTACTS_NUMBER", 0);
    }

    public static void setShowContactsNumber(int value) {
        edit().putInt("SHOW_CONTACTS_NUMBER", value).apply();
    }

    public static int getThirdType() {
        return prefs().getInt("THIRD_TYPE", -1);
    }

    public static void setThirdType(int value) {
        edit().putInt("THIRD_TYPE", value).apply();
    }

    public static int getThirdTypeVersion() {
        return prefs().getInt("THIRD_TYPE_VERSION", 0);
    }

    public static void setThirdTypeVersion(int value) {
        edit().putInt("THIRD_TYPE_VERSION", value).apply();
    }

    public static int getUserType() {
        return prefs().getInt("USER_TYPE", 0);
    }

    public static void setUserType(int value) {
        edit().putInt("USER_TYPE", value).apply();
    }

    public static int getCloudDiskTab() {
        return prefs().getInt("CLOUD_DISK_TAB", 0);
    }

    public static void setCloudDiskTab(int value) {
        edit().putInt("CLOUD_DISK_TAB", value).apply();
    }

    public static int getAppVersion() {
        return prefs().getInt("APP_VERSION", 0);
    }

    public static void setAppVersion(int value) {
        edit().putInt("APP_VERSION", value).apply();
    }

    public static int getDeptInfoMode() {
        return prefs().getInt("DEPT_INFO_MODE", 0);
    }

    public static int getOfflineFavors() {
        return prefs().getInt("OFFLINE_FAVORS", 0);
    }

    public static void setOfflineFavors(int value) {
        edit().putInt("OFFLINE_FAVORS", value).apply();
    }

    public static void setVideoMemberLimit(int value) {
        edit().putInt("VIDEO_MEMBER_LIMIT", value).apply();
    }

    public static void setMobileBind(int value) {
        edit().putInt("MOBILE_BIND", value).apply();
    }

    public static long getLastUpdateContactTimetag() {
        return FNPreferences.LAST_UPDATE_CONTACT_TIMETAG.getLong(0L);
    }

    public static void setLastUpdateContactTimetag(long value) {
        FNPreferences.LAST_UPDATE_CONTACT_TIMETAG.put(value);
    }

    public static long getLastUpdateDepartmentTimetag() {
        return FNPreferences.LAST_UPDATE_DEPARTMENT_TIMETAG.getLong(0L);
    }

    public static void setLastUpdateDepartmentTimetag(long value) {
        FNPreferences.LAST_UPDATE_DEPARTMENT_TIMETAG.put(value);
    }

    public static long getUpdateVisibleTimetag() {
        return FNPreferences.UPDATE_VISIBLE_TIMETAG.getLong(0L);
    }

    public static void setUpdateVisibleTimetag(long value) {
        FNPreferences.UPDATE_VISIBLE_TIMETAG.put(value);
    }

    public static long getUpdateFrequentListTimetag() {
        return FNPreferences.UPDATE_FREQUENT_LIST_TIMETAG.getLong(0L);
    }

    public static void setUpdateFrequentListTimetag(long value) {
        FNPreferences.UPDATE_FREQUENT_LIST_TIMETAG.put(value);
    }

    public static long getUpdateRemarkListTimetag() {
        return FNPreferences.UPDATE_REMARK_LIST_TIMETAG.getLong(0L);
    }

    public static void setUpdateRemarkListTimetag(long value) {
        FNPreferences.UPDATE_REMARK_LIST_TIMETAG.put(value);
    }

    public static long getCorpDiskSyncTime() {
        return prefs().getLong("CORP_DISK_SYNC_TIME", 0L);
    }

    public static void setCorpDiskSyncTime(long value) {
        edit().putLong("CORP_DISK_SYNC_TIME", value).apply();
    }

    public static long getPersonDiskSyncTime() {
        return prefs().getLong("PERSON_DISK_SYNC_TIME", 0L);
    }

    public static void setPersonDiskSyncTime(long value) {
        edit().putLong("PERSON_DISK_SYNC_TIME", value).apply();
    }

    public static long getContactsSyncVersion() {
        return prefs().getLong("CONTACTS_SYNC_VERSION", 0L);
    }

    public static long getDepartmentsSyncVersion() {
        return prefs().getLong("DEPARTMENTS_SYNC_VERSION", 0L);
    }

    public static long getDeptRelationSyncVersion() {
        return prefs().getLong("DEPT_RELATION_SYNC_VERSION", 0L);
    }

    public static long getTodoTasksTimetag() {
        return prefs().getLong("TODO_TASKS_TIMETAG", 0L);
    }

    public static void setTodoTasksTimetag(long value) {
        edit().putLong("TODO_TASKS_TIMETAG", value).apply();
    }

    public static long getUnreadTaskMessageTimetag() {
        return prefs().getLong("UNREAD_TASK_MESSAGE_TIMETAG", 0L);
    }

    public static void setUnreadTaskMessageTimetag(long value) {
        edit().putLong("UNREAD_TASK_MESSAGE_TIMETAG", value).apply();
    }

    public static long getFetchFavorAction() {
        return prefs().getLong("FETCH_FAVOR_ACTION", 0L);
    }

    public static void setFetchFavorAction(long value) {
        edit().putLong("FETCH_FAVOR_ACTION", value).apply();
    }

    public static long getLastEmoticonUpdateTime() {
        return prefs().getLong("LAST_EMOTICON_UPDATE_TIME", 0L);
    }

    public static void setLastEmoticonUpdateTime(long value) {
        edit().putLong("LAST_EMOTICON_UPDATE_TIME", value).apply();
    }

    public static boolean isBossMode() {
        return prefs().getBoolean("BOSS_MODE", false);
    }

    public static void setBossMode(boolean value) {
        edit().putBoolean("BOSS_MODE", value).apply();
    }

    public static boolean isBiz() {
        return prefs().getBoolean("BIZ", false);
    }

    public static void setBiz(boolean value) {
        edit().putBoolean("BIZ", value).apply();
    }

    /** True until the user accepts the agreement the login page shows: a new install has not. */
    public static boolean isConfirmPrivatePolicy() {
        return prefs().getBoolean("CONFIRM_PRIVATE_POLICY", true);
    }

    public static void setConfirmPrivatePolicy(boolean value) {
        edit().putBoolean("CONFIRM_PRIVATE_POLICY", value).apply();
    }

    public static boolean isDoubleClickAudioRecordTip() {
        return prefs().getBoolean("DOUBLE_CLICK_AUDIO_RECORD_TIP", false);
    }

    public static void setDoubleClickAudioRecordTip(boolean value) {
        edit().putBoolean("DOUBLE_CLICK_AUDIO_RECORD_TIP", value).apply();
    }

    public static boolean isEnforceNormalMode() {
        return prefs().getBoolean("ENFORCE_NORMAL_MODE", false);
    }

    public static void setEnforceNormalMode(boolean value) {
        edit().putBoolean("ENFORCE_NORMAL_MODE", value).apply();
    }

    public static boolean isFavorExceed() {
        return prefs().getBoolean("FAVOR_EXCEED", false);
    }

    public static void setFavorExceed(boolean value) {
        edit().putBoolean("FAVOR_EXCEED", value).apply();
    }

    public static boolean isFirstEnterBoss() {
        return prefs().getBoolean("FIRST_ENTER_BOSS", true);
    }

    public static void setFirstEnterBoss(boolean value) {
        edit().putBoolean("FIRST_ENTER_BOSS", value).apply();
    }

    public static boolean isGetBizNews() {
        return prefs().getBoolean("GET_BIZ_NEWS", false);
    }

    public static void setGetBizNews(boolean value) {
        edit().putBoolean("GET_BIZ_NEWS", value).apply();
    }

    public static boolean isNeedReloadTopSession() {
        return FNPreferences.NEED_RELOAD_TOP_SESSION.getBoolean(false);
    }

    public static void setNeedReloadTopSession(boolean value) {
        FNPreferences.NEED_RELOAD_TOP_SESSION.put(value);
    }

    public static boolean isNeedRelogin() {
        return FNPreferences.NEED_RELOGIN.getBoolean(false);
    }

    public static void setNeedRelogin(boolean value) {
        FNPreferences.NEED_RELOGIN.put(value);
    }

    public static boolean isPullFullContacts() {
        return prefs().getBoolean("PULL_FULL_CONTACTS", false);
    }

    public static void setPullFullContacts(boolean value) {
        edit().putBoolean("PULL_FULL_CONTACTS", value).apply();
    }

    public static boolean isShowBizNews() {
        return prefs().getBoolean("SHOW_BIZ_NEWS", false);
    }

    public static void setShowBizNews(boolean value) {
        edit().putBoolean("SHOW_BIZ_NEWS", value).apply();
    }

    public static void setLocationNew(boolean value) {
        edit().putBoolean("LOCATION_NEW", value).apply();
    }

    public static void setHasFloatWindowPermission(boolean value) {
        edit().putBoolean("HAS_FLOAT_WINDOW_PERMISSION", value).apply();
    }

    public static boolean isInvalidOfflineFavor() {
        return prefs().getBoolean("INVALID_OFFLINE_FAVOR", false);
    }

    public static void setInvalidOfflineFavor(boolean value) {
        edit().putBoolean("INVALID_OFFLINE_FAVOR", value).apply();
    }

    public static boolean isSetFirstFavorAction() {
        return prefs().getBoolean("FIRST_FAVOR_ACTION", false);
    }

    public static void setFirstFavorAction(boolean value) {
        edit().putBoolean("FIRST_FAVOR_ACTION", value).apply();
    }

    public static void setSystemEmojiUsed(boolean value) {
        edit().putBoolean("SYSTEM_EMOJI_USED", value).apply();
    }

    // ---- values with their own rules

    /** The server sends 1 when the account may not use the file assistant. */
    public static boolean isCloseClientFileAssistantOpen() {
        return prefs().getInt("CLOSE_CLIENT_FILE_ASSISTANT", 0) == 1;
    }

    public static void setCloseClientFileAssistantOpen(int value) {
        edit().putInt("CLOSE_CLIENT_FILE_ASSISTANT", value).apply();
    }

    /** The server sends 1 (its default) when files may be shared out of the app, 0 when they may not. */
    public static boolean isCloseClientFileShare() {
        return prefs().getInt("CLOSE_CLIENT_FILE_SHARE", 0) == 1;
    }

    public static void setCloseClientFileShare(int value) {
        edit().putInt("CLOSE_CLIENT_FILE_SHARE", value).apply();
    }

    /** Bit 0 of the value the server sends tells whether a mail box is bound. */
    public static boolean isEmailBind() {
        return (prefs().getInt("EMAIL_BIND", 0) & 1) == 1;
    }

    public static void setEmailBind(int value) {
        edit().putInt("EMAIL_BIND", value).apply();
    }

    /** A logout (kick-out, password change ...) is pending. */
    public static boolean isKickedOut() {
        return getLogoutType() != -1;
    }

    /** The biz contacts were opened once (set when their first-time tip was shown). */
    public static boolean hasEnterBizContact() {
        return FNPreferences.HAS_ENTER_BIZ_CONTACT.getBoolean(false);
    }

    public static void saveTaskTimetag(long timetag) {
        setTodoTasksTimetag(timetag);
    }

    public static void saveUnreadTaskMessageTimetag(long timetag) {
        setUnreadTaskMessageTimetag(timetag);
    }

    public static boolean isTeamTutorialShown() {
        return prefs().getBoolean("TEAM_TUTORIAL_SHOWN", false);
    }

    public static void markTeamTutorialShown() {
        edit().putBoolean("TEAM_TUTORIAL_SHOWN", true).apply();
    }

    public static boolean isNewWorkPanelTutorialShown() {
        return prefs().getBoolean("NEW_WORK_PANEL_TUTORIAL_SHOWN", false);
    }

    public static void markNewWorkPanelTutorialShown() {
        edit().putBoolean("NEW_WORK_PANEL_TUTORIAL_SHOWN", true).apply();
    }

    /** The messages of a team from before the user joined it have been fetched. */
    public static boolean isMessageLoadedBeforeEnterTeam(String teamId) {
        return prefs().getBoolean("TEAM_HISTORY_PULLED_" + teamId, false);
    }

    public static void markTeamHistoryPulled(String teamId) {
        edit().putBoolean("TEAM_HISTORY_PULLED_" + teamId, true).apply();
    }

    public static void removeMessageLoadedBeforeEnterTeam(String teamId) {
        edit().remove("TEAM_HISTORY_PULLED_" + teamId).apply();
    }
}
