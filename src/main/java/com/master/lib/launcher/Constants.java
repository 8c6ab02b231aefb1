/*
 * Shared keys and codes that tie the host, TransferActivity and the mail app together: two extra
 * names, three request codes and six result codes.
 */
package com.master.lib.launcher;

public class Constants {

    public static final String REQUEST_ACTION_TYPE = "request_action_type";
    public static final String REQUEST_BUNDLE_DATA_ACCOUNT = "request_bundle_data_account";

    /**
     * Distinct request codes let TransferActivity.onActivityResult tell which launch answered.
     */
    public static final int ACTIVITY_REQUEST_CODE_START_LOGIN = 1001;
    public static final int ACTIVITY_REQUEST_CODE_START_LOGIN_ACTION = 1002;
    public static final int ACTIVITY_REQUEST_CODE_START_COMPOSE_ACTION = 1003;

    public static final String MAIL_APP_PACKAGE = "com.netease.mail";
    public static final String MAIL_APP_LOGIN_CLASS = "com.netease.mobimail.activity.LoginActivity";
    public static final String MAIL_APP_COMPOSE_CLASS = "com.netease.mobimail.activity.LaunchComposeActivity";

    /**
     * Result codes 200 to 205 stay clear of the platform's RESULT_OK (-1) and RESULT_CANCELED (0),
     * so callers can tell a mapped answer from a plain cancel.
     */
    public static final int RESULT_REGITER_LOGIN_SUCCESS = 200;
    public static final int RESULT_REGITER_LOGIN_FAIL = 201;
    public static final int RESULT_BACK_DUE_TO_NO_PASSWORD = 202;
    public static final int RESULT_BACK_DUE_TO_UNREGISTER = 203;
    public static final int RESULT_BACK_WITHOUT_COMPOSING = 204;
    public static final int RESULT_COMPOSE_FAILED = 205;
}
