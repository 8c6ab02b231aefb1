/*
 * Keeps the notice banner's preference strings in step with the notices table, and raises a system
 * notification when notices arrive. createMsgAndSendNotify builds the creator list and count hint
 * from the table and writes them to FNPreferences, where IMPNoticeHolder reads them. When
 * isReceived is set, it also posts a notification whose tap opens either the single notice's URL
 * or the "bossnotice" app URL. handleImpNoticeApp either fetches notices over HTTP or deletes the
 * table, depending on whether that app item exists. Every method is static, and state is shared
 * only through the preferences and the table.
 */
package im.yixin.b.qiye.module.work.importantnotice;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

import im.yixin.b.qiye.common.prefs.NotificationPrefs;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.dao.table.NoticesTableHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.b.qiye.module.work.model.AppItem;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.b.qiye.nim.NotificationHelper;
import im.yixin.b.qiye.nim.NotifyChannel;
import im.yixin.qiye.R;

import java.util.ArrayList;

public class NoticeCache {

    /**
     * 清空缓存
     */
    public static void clearNotices() {
        FNPreferences.IMP_NOTICE_CREATORS.put("");
        FNPreferences.IMP_NOTICE_COUNT_HINT.put("");
    }

    /**
     * 更新Bar显示的数据，并按需发起重要通知的通知栏通知
     */
    public static void createMsgAndSendNotify(boolean isReceived) {
        // At most 10 names are fetched, but the count below covers every row, so the hint can
        // report more notices than names shown.
        ArrayList<String> creators = NoticesTableHelper.getNoticeCreators(10);

        //  把查询到重要通知的前10个发布者名字取出，并以顿号隔开(、）
        long count = NoticesTableHelper.count();

        // Example: creators A and B with 3 rows give "A、B", and the hint is the two string
        // resources placed around "3"; with 150 rows the number shown is "99+".
        if (count > 0) {
            StringBuilder creatorsBuilder = new StringBuilder();
            for (String creator : creators) {
                creatorsBuilder.append(creator).append("、");
            }
            // Strips the trailing separator; the length guard keeps an empty name list from
            // calling deleteCharAt(-1).
            if (creatorsBuilder.length() > 0) {
                creatorsBuilder.deleteCharAt(creatorsBuilder.length() - 1);
            }
            FNPreferences.IMP_NOTICE_CREATORS.put(creatorsBuilder.toString());

            // 生成显示计数信息
            StringBuilder countHint = new StringBuilder();
            countHint.append(AppState.getStringRes(R.string.auto_gen_stringid881))
                    .append(count > 99 ? "99+" : count + "")
                    .append(AppState.getStringRes(R.string.auto_gen_stringid882));
            FNPreferences.IMP_NOTICE_COUNT_HINT.put(countHint.toString());
        } else {
            // An empty table clears both strings, which makes the banner hide itself.
            FNPreferences.IMP_NOTICE_CREATORS.put("");
            FNPreferences.IMP_NOTICE_COUNT_HINT.put("");
        }

        if (isReceived) {
            // 通知栏通知
            String url = null;
            // With count 1 and no top row, or with count 0, url stays null. getCount on the next
            // branch queries the table again rather than reusing count.
            if (count == 1) {
                Notice topNotic = NoticesTableHelper.getTopNotic();
                if (topNotic != null) {
                    url = topNotic.getUrl();
                }
            } else if (NoticeCache.getCount() > 1) {
                AppItem appItem = AppHelper.getAppItem(AppState.getPassword(), "bossnotice");
                if (appItem != null) {
                    url = appItem.getUrl();
                }
            }
            // The text is built even when url is null; whether anything is posted then depends on
            // the bundle check in sendNotification.
            sendNotification(AppState.getStringRes(R.string.auto_gen_stringid883)
                    + (count > 99 ? "99+" : count + "")
                    + AppState.getStringRes(R.string.auto_gen_stringid884), url);
        }
    }

    private static void sendNotification(String contentInfo, String url) {
        Context context = AppState.getContext();
        // Posted on the important-notice channel with the app name as title; it is cancelled
        // automatically when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotifyChannel.IMPORTANT_NOTICE.id);
        builder.setAutoCancel(true)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(contentInfo)
                .setSmallIcon(NimKit.getNotificationIcon());

        // Sound and vibration follow the user's notification preferences. Vibration also turns on
        // a green light blinking 1000 ms on and 2000 ms off.
        StatusBarNotificationConfig config = NotificationPrefs.loadConfig();
        if (config.ring) { // 响铃
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131689480");
            builder.setSound(uri);
        }
        if (config.vibrate) { // 震动
            long[] pattern = {1000, 1000, 1000};
            builder.setVibrate(pattern);
            builder.setLights(Color.GREEN, 1000, 2000);
        }

        Bundle bundle = CommonWebView.getBundle(url, 4, true, "EnterNotification");
        // With no bundle the method returns before showing anything, so a notification never
        // appears without a tap target.
        if (bundle == null) return;

        PendingIntent pendingIntent = NotificationHelper.getPendingIntent(CommonWebView.class, bundle);
        builder.setContentIntent(pendingIntent);
        NotificationHelper.showNotification(34782, builder);
    }

    /**
     * 重要通知应用处理（查询/删除）
     */
    public static void handleImpNoticeApp() {
        // The notices are only fetched while the app item exists; otherwise the stored notices are
        // dropped.
        if (hasImpNotice()) {
            // 有重要通知的应用，请求通知数据
            FNHttpClient.getImportantNotice(AppState.getAccount());
        } else {
            // 此应用被去除
            NoticesTableHelper.deleteAll();
        }
    }

    /**
     * 判断是否有重要通知的应用
     */
    public static boolean hasImpNotice() {
        AppItem appItem = AppHelper.getAppItem(AppState.getPassword(), "bossnotice");
        return (appItem != null);
    }

    /**
     * A null or empty cached value is rebuilt from up to 10 creator names appended back to back,
     * then stored so later calls read it from the cache.
     */
    public static String getCteators() {
        String creators = FNPreferences.IMP_NOTICE_CREATORS.getString(null);
        if (StringUtils.isEmpty(creators)) {
            // 缓存中取不到值时，从数据库再次初始化
            ArrayList<String> ownCreators = NoticesTableHelper.getNoticeCreators(10);
            creators="";
            for (String creator : ownCreators) {
                creators += creator;
            }
            FNPreferences.IMP_NOTICE_CREATORS.put(creators);
        }

        return creators;
    }

    /**
     * Live row count from the table, not a cached value.
     */
    public static long getCount() {
        return NoticesTableHelper.count();
    }
}
