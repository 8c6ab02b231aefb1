/*
 * getInstance returns a fresh MailLauncher on every call; the cached factory instance is created
 * once but never returned.
 */
package com.master.lib.launcher;

public class MailLauncherFactory {

    private static MailLauncherFactory instance;

    public static MailLauncher getInstance() {
        if (instance == null) {
            instance = new MailLauncherFactory();
        }
        return new MailLauncher();
    }

}
