/*
 * Builds the cards shown on the work screen and opens the app behind a tapped card. Each build
 * method reads stored state (notice counts, bound mail lists, app items saved in preferences) and
 * returns an AppCard whose first argument is the card type, with count texts capped at 99. openApp
 * later dispatches on the card's app id: it handles the inline email, email master and settings
 * ids directly and otherwise resolves the stored AppItem and its URL. The bound-mail checks in the
 * build methods match those in openEmailMaster and openInlineEmail, so a card's text agrees with
 * where a tap leads.
 */
package im.yixin.qiye.module.main.boss;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.master.lib.launcher.LaunchRequest;
import com.master.lib.launcher.MailLauncher;
import com.master.lib.launcher.MailLauncherFactory;

import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.dao.table.NoticesTableHelper;
import im.yixin.qiye.module.attendance.AttendanceActivity;
import im.yixin.b.qiye.module.clouddisk.activity.TeamCloudDiskListActivity;
import im.yixin.b.qiye.module.cloudstorage.activity.MainStorageViewActivity;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.settings.activity.SettingsActivity;
import im.yixin.b.qiye.module.teamsns.activity.TeamSnsTimelineActivity;
import im.yixin.b.qiye.module.telemeeting.TelMainActivity;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.b.qiye.module.work.email.activity.EmailTipActivity;
import im.yixin.b.qiye.module.work.email.activity.InlineEmailBindActivity;
import im.yixin.b.qiye.module.work.email.activity.InlineEmailListActivity;
import im.yixin.b.qiye.module.work.importantnotice.Notice;
import im.yixin.b.qiye.module.work.model.AppItem;
import im.yixin.b.qiye.network.http.res.GetImportantNoticeResInfo;
import im.yixin.b.qiye.network.http.res.TSCountResInfo;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WorkAppCards {

    /**
     * 构建工作圈item
     * 
     * @param context
     * @param tsCountResInfo
     * @param appItem
     * @return
     */
    public static AppCard buildWorkSnsItem(Context context, TSCountResInfo tsCountResInfo, AppItem appItem) {
        // With no count info the card is the same type 2 "no new" card as when both counts are
        // zero.
        if (tsCountResInfo == null) {
            return new AppCard(2, appItem.getAppId(),
                    appItem.getAppName(), context.getString(R.string.worksns_no_new));
        }
        if (tsCountResInfo.getNewFeed() != 0 || tsCountResInfo.getRelated() != 0) {
            // The related count wins when it is non-zero; otherwise the new-feed count is shown.
            // Example: related 0 and newFeed 150 give worksns_msg_count with 99; related 5 gives
            // worksns_new_msg_count with 5.
            String title = context.getString(tsCountResInfo.getRelated() == 0 ? R.string.worksns_msg_count
                    : R.string.worksns_new_msg_count, tsCountResInfo.getRelated() == 0 ? Math.min(
                    tsCountResInfo.getNewFeed(), 99) : Math.min(tsCountResInfo.getRelated(), 99));
            String contact = "";
            if (tsCountResInfo.getFeeds() != null && tsCountResInfo.getFeeds().size() > 0) {
                // Walks at most newFeed entries, bounded by the list size, and takes the name of
                // the first feed not posted by the current account. Example: newFeed 3 and two
                // feeds, the first by the user, give the second feed's author; if all are the
                // user's, contact stays empty.
                for (int i = 0; i < tsCountResInfo.getNewFeed(); i++) {
                    if (i < tsCountResInfo.getFeeds().size()) {
                        String uid = String.valueOf(tsCountResInfo.getFeeds().get(i).getUid());
                        if (!AppState.getAccount().equals(uid)) {
                            contact = ContactsDataCache.getInstance().getContactName(uid);
                            break;
                        }
                    }
                }
            }
            return new AppCard(1, appItem.getAppId(),
                    appItem.getAppName(), title, contact);
        }
        return new AppCard(2, appItem.getAppId(),
                appItem.getAppName(), context.getString(R.string.worksns_no_new));
    }

    /**
     * 重要通知的内容
     * 
     * @param context
     * @return
     */
    public static AppCard buildNoticeItem(Context context, AppItem appItem, GetImportantNoticeResInfo mgetImportantNoticeResInfo) {
        // The stored notice count is cast to int before it is compared and capped.
        int count = (int) NoticesTableHelper.count();
        String topName = context.getString(R.string.notice_empty);
        // Senders get a different empty hint from receivers.
        if (mgetImportantNoticeResInfo != null && mgetImportantNoticeResInfo.isIzSender()) {
            topName = context.getString(R.string.notice_empty_publish);
        }
        if (count <= 0) {
            return new AppCard(2, appItem.getAppId(), appItem.getAppName(), topName);
        } else {
            Notice notice = NoticesTableHelper.getTopNotic();
            // A positive count with no top notice still falls back to the empty card.
            if (notice == null) {
                return new AppCard(2, appItem.getAppId(), appItem.getAppName(), topName);
            }
            // Shows the count capped at 99, with the top notice's creator name as the second text.
            return new AppCard(1, appItem.getAppId(),
                    appItem.getAppName(), context.getString(R.string.notice_unread_count, Math.min(count, 99)), context.getString(
                            R.string.notice_from, notice.getCreateName()));
        }
    }

    /**
     * 构建邮箱管家item
     * 
     * @param context
     * @return
     */
    public static AppCard buildEmailMasterItem(Context context) {
        final String bindMail = AccountPrefs.getBindMail();
        // The bound-mail preference is a JSON array of addresses; a null or empty list counts as
        // not opened and gives the tip card.
        List<String> mails = JSONArray.parseArray(bindMail, String.class);
        if (mails != null && mails.size() > 0) {
            // 已开通
            return new AppCard(3, "emailmaster", context.getString(R.string.app_email_name));
        } else {
            return new AppCard(2, "emailmaster", context.getString(R.string.app_email_name),
                    context.getString(R.string.app_email_tip));
        }
    }

    /**
     * 内嵌邮箱
     * 
     * @param context
     * @return
     */
    public static AppCard buildInlineEmailItem(Context context, int unreadCount) {
        // The "[]" default makes an unset preference parse to an empty list.
        final String bindInlineMail = FNPreferences.BIND_INLINE_MAIL.getString("[]");
        List<String> mails = JSON.parseArray(bindInlineMail, String.class);
        String myMail = ContactsDataCache.getInstance().getEmailByUserId(AppState.getAccount());
        // Counts as bound only when the current user's contact email is in the bound list; the
        // unread count, capped at 99, is shown only then.
        if (mails.contains(myMail)) {
            if (unreadCount > 0) {
                return new AppCard(1, "inline_email_appid",
                        context.getString(R.string.email_notify), context.getString(R.string.email_notify_unread_count,
                                Math.min(unreadCount, 99)), "");
            }
            return new AppCard(2, "inline_email_appid",
                    context.getString(R.string.email_notify), context.getString(R.string.email_notify_empty));
        }
        return new AppCard(2, "inline_email_appid",
                context.getString(R.string.email_notify), context.getString(R.string.email_notify_tip));
    }

    /**
     * 网页app
     * 
     * @param context
     * @return
     */
    public static List<AppCard> buildAppItems(Context context, List<AppCard> cards) {
        List<AppCard> apps = new ArrayList<>();
        // Items are read from preferences using the stored password value; a null list yields no
        // web app cards.
        List<AppItem> items = AppHelper.getAppItemsInSP(AppState.getPassword());
        if (items == null) {
            return apps;
        }
        Collections.sort(items);

        // When the existing card count is odd, the first visible non-builtin item takes the last
        // card's type and is removed from items so the loop below doesn't add it again. Example:
        // three cards ending in a type 2 card give one type 2 card first, then type 4 for the
        // rest.
        if (cards.size() > 0 && cards.size() % 2 == 1) {
            for (int i = 0; i < items.size(); i++) {
                AppItem item = items.get(i);
                if (!isBuiltinApp(item.getAppId()) && item.getVisible() == 1) {
                    apps.add(new AppCard(cards.get(cards.size() - 1).getType(), item.getAppId(), item.getAppName()));
                    items.remove(i);
                    break;
                }
            }
        }

        for (AppItem item : items) {
            // Built-in ids and items whose visible flag isn't 1 are left out; every other item
            // becomes a type 4 card.
            if (isBuiltinApp(item.getAppId())) {
                continue;
            }
            if (item.getVisible() != 1) {
                continue;
            }
            apps.add(new AppCard(4, item.getAppId(), item.getAppName()));
        }
        return apps;
    }

    private static boolean isBuiltinApp(String appId) {
        // These four ids never get a card from buildAppItems.
        return appId.equals("workcircle") || appId.equals("bossnotice") || appId.equals("contact") || appId.equals("conference");
    }

    /**
     * 打开相关的入口
     * 
     * @param activity
     * @param appCard
     */
    public static void openApp(Activity activity, AppCard appCard, TSCountResInfo mTSCountResInfo) {
        // Three fixed ids are handled directly; anything else must be a stored app item, and a
        // missing item, empty id or empty URL does nothing.
        if (appCard.getAppId().equals("inline_email_appid")) {
            openInlineEmail(activity);
        } else if (appCard.getAppId().equals("emailmaster")) {
            openEmailMaster(activity);
        } else if (appCard.getAppId().equals("SETTING")) {
            SettingsActivity.start(activity);
        } else {
            AppItem appItem = AppHelper.getAppItem(AppState.getPassword(), appCard.getAppId());
            if (appItem == null) {
                return;
            }
            final String appId = appItem.getAppId();
            if (!StringUtils.isEmpty(appId)) {
                if (!StringUtils.isEmpty(appItem.getUrl())) {
                    // URLs with the yixinwork prefix open built-in screens. Only the cloud disk
                    // URL is compared ignoring case, and an unmatched local action opens a fixed
                    // web page with the app id.
                    if (appItem.getUrl().startsWith("yixinwork")) {
                        if ("yixinwork://local_actions/clouddisk".equalsIgnoreCase(appItem.getUrl())) {
                            TeamCloudDiskListActivity.start(activity);
                        } else if ("yixinwork://local_actions/workgroup".equals(appItem.getUrl())) {
                            // Passes the related count, or 1 when no count info is available.
                            TeamSnsTimelineActivity.launch(activity, mTSCountResInfo != null ? mTSCountResInfo.getRelated() : 1);
                        } else if ("yixinwork://local_actions/confmeeting".equals(appItem.getUrl())) {
                            TelMainActivity.start(activity, 4);
                        } else if ("yixinwork://local_actions/clouddisk_v2".equals(appItem.getUrl())) {
                            MainStorageViewActivity.start(activity);
                        } else if ("yixinwork://local_actions/attendance".equals(appItem.getUrl())) {
                            AttendanceActivity.start(activity);
                        } else {
                            CommonWebView.startApp(activity,
                                    "https://app.example/clientUpdate",
                                    true,
                                    appId);
                        }
                    } else if ("contact".equals(appId)) {
                        CommonWebView.startJudgeFirst(activity, appItem.getUrl(), "");
                    } else {
                        CommonWebView.startApp(activity, appItem.getUrl(), true, appId);
                    }
                }
            }
        }
    }

    private static void openEmailMaster(Activity activity) {
        final String bindMail = AccountPrefs.getBindMail();
        List<String> mails = JSONArray.parseArray(bindMail, String.class);
        // With a bound address, the first one is launched with request type 3, but only after the
        // mail client check passes; with none, the tip screen opens.
        if (mails != null && mails.size() > 0) {
            if (ensureMailClientReady(activity)) {
                final MailLauncher mailLauncher = MailLauncherFactory.getInstance();
                LaunchRequest request = new LaunchRequest();
                request.setType(3);
                request.setAccount(mails.get(0));
                mailLauncher.launch(activity, request);
            }
        } else {
            EmailTipActivity.start(activity, true);
        }
    }

    private static void openInlineEmail(Activity activity) {
        final String bindInlineMail = FNPreferences.BIND_INLINE_MAIL.getString("[]");
        List<String> mails = JSON.parseArray(bindInlineMail, String.class);
        String myMail = ContactsDataCache.getInstance().getEmailByUserId(AppState.getAccount());
        // Same membership test as buildInlineEmailItem: the list screen when the user's email is
        // bound, the binding screen otherwise.
        if (mails.contains(myMail)) {
            InlineEmailListActivity.start(activity);
        } else {
            InlineEmailBindActivity.start(activity);
        }
    }

    private static boolean ensureMailClientReady(Activity activity) {
        // Status 0 means ready to launch; 2 and 1 show the update or the download dialog and
        // return false; any other status returns false with no dialog.
        final int status = MailLauncherFactory.getInstance().checkMailAppStatus(activity);
        switch (status) {
        case 2:
            showMailUpdateDialog(activity, activity.getString(R.string.email_goto_update_msg),
                    activity.getString(R.string.email_goto_update));
            return false;
        case 1:
            showMailUpdateDialog(activity, activity.getString(R.string.email_goto_download_msg),
                    activity.getString(R.string.email_goto_download));
            return false;
        case 0:
            return true;
        default:
            return false;
        }
    }

    /**
     * 显示邮件更新对话框
     * 
     * @param message
     */
    private static void showMailUpdateDialog(final Activity activity, String message, String ok) {
        // The title is empty. The update and download dialogs open the same download page on
        // confirm, and cancel does nothing.
        ConfirmDialog.create(activity, "", message, ok, activity.getString(R.string.cancel), true,
                new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void doOkAction() {

                        String mailDownloadUrl = "https://mail.163.com/dashi/dlpro.html?from=mail14";
                        CommonWebView.start(activity, mailDownloadUrl);
                    }

                    @Override
                    public void doCancelAction() {

                    }
                }).show();
    }

}
