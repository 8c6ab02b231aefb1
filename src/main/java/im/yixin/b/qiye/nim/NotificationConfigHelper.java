/*
 * Builds and updates the NIM SDK's status-bar notification settings. newConfig gives a default
 * config. setRing and setVibrate share one pattern: load the stored config from NotificationPrefs,
 * change one flag, reapply the icon through checksConfig, save it, then push it to NIMClient.
 * setConfigForAccount reapplies the stored on/off toggle and stored config together.
 */
package im.yixin.b.qiye.nim;

import android.graphics.Color;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.settings.SettingsService;

import im.yixin.b.qiye.common.prefs.NotificationPrefs;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.main.activity.WelcomeActivity;

/**
 * 用于设置云信SDK中关于通知栏的提示
 */
public class NotificationConfigHelper {

    // 重要通知
    public static final int IMP_NOTICE_ID = 34782;
    // 语音会议
    public static final int TEL_PHONE_ID = 34783;
    //Task Id
    public static final int TASK_ID = 34784;
    // 升级提示
    public static final int UPGRADE_ID = 34785;

    /**
     * Default for a fresh config: the sound URI points at a raw resource of the running package,
     * and the LED blinks green for 1000 ms on and 1500 ms off.
     */
    public static StatusBarNotificationConfig newConfig() {
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationEntrance = WelcomeActivity.class; // 点击通知需要跳转到的页面
        config.notificationSmallIconId = NimKit.getNotificationIcon();
        // 通知铃声的uri字符串
        config.notificationSound = "android.resource://" + AppState.getContext().getPackageName() + "/raw/msg";
        config.ledARGB = Color.GREEN;
        config.ledOnMs = 1000;
        config.ledOffMs = 1500;
        config.showBadge = true;
        return config;
    }

    /**
     * Overwrites the stored icon id with the one NimKit reports now, so every config this class
     * pushes to the SDK uses the current icon rather than whatever was loaded from prefs.
     */
    public static void checksConfig(StatusBarNotificationConfig config) {
        config.notificationSmallIconId = NimKit.getNotificationIcon();
    }

    /**
     * 设置帐号相关的配置项，需要在登录成功之后调用
     */
    public static void setConfigForAccount(boolean clearAll) {
        // When clearAll is true, both the saved toggle and the saved config are reapplied;
        // otherwise notifications are only switched on and the SDK config is left as it is.
        if (clearAll) {
            toggleNotification(NotificationPrefs.getNotifyToggle()); // 开关通知
            StatusBarNotificationConfig config = NotificationPrefs.loadConfig(); // 加载状态栏配置
            checksConfig(config);
            NIMClient.updateStatusBarNotificationConfig(config); // 更新配置
        } else {
            NIMClient.toggleNotification(true); //先不禁止通知
        }
    }

    /**
     * 设置响铃通知
     */
    public static void setRing(boolean flag) {
        StatusBarNotificationConfig config = NotificationPrefs.loadConfig();
        config.ring = flag;
        checksConfig(config);
        // Saving before updating keeps prefs and SDK in step, so the next loadConfig in setVibrate
        // or setConfigForAccount already sees this flag.
        NotificationPrefs.saveConfig(config);
        NIMClient.updateStatusBarNotificationConfig(config); // 更新配置
    }

    /**
     * 开,关通知
     */
    public static void toggleNotification(boolean flag) {
        NIMClient.toggleNotification(flag);
    }

    /**
     * 获取开,关通知标示
     */
    public static boolean isNotificationOn() {
        // Reads the saved preference, not the SDK; toggleNotification does not write this
        // preference, so the two can differ.
        return NotificationPrefs.getNotifyToggle();
    }

    /**
     * 查看多端推送是否关闭
     */
    public static boolean isMultiplyPushOpen() {
        return !NIMClient.getService(SettingsService.class).isMultiportPushOpen();
    }

    /**
     * 设置震动
     */
    public static void setVibrate(boolean flag) {
        // Same load, change, save, push sequence as setRing, but for the vibrate flag.
        StatusBarNotificationConfig config = NotificationPrefs.loadConfig();
        config.vibrate = flag;
        checksConfig(config);
        NotificationPrefs.saveConfig(config);
        NIMClient.updateStatusBarNotificationConfig(config); // 更新配置
    }
}
