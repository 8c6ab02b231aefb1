/*
 * Plain holder for one launch, made of a type and an account. The type values 1, 2 and 3 are the
 * same ones TransferActivity reads as its action type. The class also holds the status codes and
 * the minimum version code that MailLauncher.checkMailAppStatus uses.
 */
package com.master.lib.launcher;

public class LaunchRequest {

    public static final int LOGIN_OR_REGITER = 1;

    public static final int COMPOSE_CHOOSE_ACCOUNT = 2;

    public static final int LOGIN_ACTION = 3;

    public static final int CHECK_APP_SUCCESS = 0;
    public static final int CHECK_APP_NEED_CHECK = 1;
    public static final int CHECK_APP_UPDATE = 2;
    public static final int CHECK_APP_NOT_INSTALL = 3;

    public static final String TARGET_APP_PACKAGE_NAME = "com.netease.mail";
    public static final int TARGET_APP_MIN_VERSION_CODE = 88;

    private int type;
    private String account;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
