// Local stand-in for the IM SDK (StatusBarNotificationConfig): how new messages are announced in the status bar.
package com.netease.nimlib.sdk;

import android.app.Activity;

import java.io.Serializable;

public class StatusBarNotificationConfig implements Serializable {
    public boolean ring = true;
    public boolean vibrate = true;
    public boolean showBadge;
    public String notificationSound;
    public int notificationSmallIconId;
    public Class<? extends Activity> notificationEntrance;
    public int ledARGB = -1;
    public int ledOnMs = -1;
    public int ledOffMs = -1;
}
