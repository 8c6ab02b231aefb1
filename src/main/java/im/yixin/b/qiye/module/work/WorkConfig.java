package im.yixin.b.qiye.module.work;

public class WorkConfig {

    public static final int CLIENT_TYPE = 1;
    public static final String MEETING_APPID = "conference";
    public static final String YUNPAN_URL = "yixinwork://local_actions/clouddisk";
    public static final String WORKCIRCLE_URL = "yixinwork://local_actions/workgroup";
    public static final String CONFERENCE_URL = "yixinwork://local_actions/confmeeting";
    public static final String ENTER_EXTERNAL_APP = "yixinwork://local_actions/enterExtApp";
    public static final String ATTENDANCE_URL = "yixinwork://local_actions/attendance";
    /**
     * 本地标示
     */
    public static final String NATIVE_APP_TAG = "yixinwork";
    public static final String UPGRADE_URL = "https://update.example/clientUpdate";

    /**
     * isAppVisible hides apps whose id is a suffix of this value; the NoContact list helpers
     * compare against the same literal.
     */
    public static final String CONTACT_APPID = "contact";

    /**
     * 重要通知appid
     */
    public static final String IMP_NOTICE_APPID = "IMP_NOTICE_APPID";
    //收件箱 
    public static final String EMAIL_APPID = "emailmaster";
    public static final String BN_APPID = "bossnotice";
    public static final String QUESTION_APPID = "question";
    public static final String CIRCLE_APPID = "workcircle";

    public static final String INLINE_EMAIL_APPID = "inline_email_appid";

    public static final String NEW_YUNPAN_URL = "yixinwork://local_actions/clouddisk_v2";

    /**
     * Passed to setRedDot, which stores it on an app item together with a count.
     */
    public enum RedDotType {
        NO_RED_DOT, SIGLE_RED_DOT, NUMB_RED_DOT
    }

}
