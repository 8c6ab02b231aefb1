/*
 * Keeps the workbench app catalogue and opens apps when tapped. saveAppList stores a fetched
 * company list both in memory and as JSON in AppPreferences; the getters find a company by id,
 * loading the cache from preferences on first use, and return its apps, message-pass apps or
 * banners. A separate group list, also cached and persisted, decides which visible apps appear as
 * common (group type 1) and which as my apps (group type 2 plus everything unassigned).
 * onAppItemClick maps an app's URL to a native screen, an external package or a web view.
 */
package im.yixin.b.qiye.module.work;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import im.yixin.b.qiye.common.tracking.Analytics;
import im.yixin.b.qiye.common.storage.prefs.AppPreferences;
import im.yixin.b.qiye.common.task.executor.TaskExecutor;
import im.yixin.qiye.common.util.NumberParser;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.attendance.AttendanceActivity;
import im.yixin.b.qiye.module.clouddisk.activity.TeamCloudDiskListActivity;
import im.yixin.b.qiye.module.cloudstorage.activity.MainStorageViewActivity;
import im.yixin.b.qiye.module.teamsns.activity.TeamSnsTimelineActivity;
import im.yixin.b.qiye.module.telemeeting.TelMainActivity;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.module.work.importantnotice.NoticeCache;
import im.yixin.b.qiye.module.work.model.AppGroupItem;
import im.yixin.b.qiye.module.work.model.AppItem;
import im.yixin.b.qiye.module.work.model.BannerBean;
import im.yixin.b.qiye.module.work.model.CompanyItem;
import im.yixin.b.qiye.network.http.res.GetAppListResInfo;
import im.yixin.b.qiye.network.http.trans.GetAppListTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppHelper {
    /**
     * 0 after the last saveAppList succeeded, 1 after it failed; volatile so a write is seen by
     * other threads reading it.
     */
    public static volatile int requestAppStatus;
    /**
     * In-memory company list; null until saveAppList succeeds or a getter loads it from
     * preferences, and replaced wholesale on each successful save.
     */
    private static List<CompanyItem> companyItems;
    /**
     * Created once by getAppGroupItems; updateAppGroupItem refills this same instance, so
     * references already handed out see the new contents.
     */
    private static List<AppGroupItem> appGroupItems;

    /**
     * Time of the last saveAppList call, set whether or not it succeeded; 0 means no call yet.
     */
    private static long lastTime = 0l;

    public static boolean shouldLoadBanner() {
        // Before the first save this returns false; afterwards it is true once more than 6 × 60 ×
        // 60 × 1000 = 21,600,000 ms (six hours) have passed since that save.
        if (lastTime > 0) {
            return (System.currentTimeMillis() - lastTime) > 6 * 60 * 60 * 1000L;
        }
        return false;
    }

    public static void saveAppList(FNHttpsTrans trans){
        lastTime = System.currentTimeMillis();
        GetAppListTrans t = (GetAppListTrans) trans;
        // On failure only the status changes; the cached and stored lists keep their previous
        // content.
        if (t.isSuccess()) {
            companyItems = ((GetAppListResInfo)t.getResData()).getCompanys();
            // Stored as JSON, the form getCompanyList parses back.
            AppPreferences.setAppList(JSON.toJSONString(companyItems));
            AppPreferences.setBizContactUpdateTime(System.currentTimeMillis());
            NoticeCache.handleImpNoticeApp();
            requestAppStatus = 0;
        } else {
            requestAppStatus = 1;
        }
    }

    public static void updateAppList(List<AppItem> appItems) {
        getCompanyList();
    }

    public static List<CompanyItem> getCompanyList() {
        // Parses preferences on every call and bypasses the in-memory cache, so each call builds
        // new objects.
        return JSON.parseArray(AppPreferences.getAppList(), CompanyItem.class);
    }

    public static List<AppItem> getAppItems(String companyId) {
        if (TextUtils.isEmpty(companyId)) {
            return new ArrayList<>();
        }
        // Lazy load: the first lookup fills the cache from preferences; getBanners and
        // getMsgPassAppItems share this cache and the same fallback.
        if (companyItems == null) {
            companyItems = AppHelper.getCompanyList();
        }
        if (companyItems != null && companyItems.size() > 0) {
            for (CompanyItem item : companyItems) {
                if (companyId.equals(item.getCompanyId())) {
                    // A company with no app list gives an empty list instead of null, as do an
                    // empty id and an unknown company.
                    return item.getAppList() == null ? new ArrayList<AppItem>() : item.getAppList();
                }
            }
        }
        return new ArrayList<>();
    }

    public static boolean hasApp(String companyId, String appId) {
        List<AppItem> allAppList = getAppItems(companyId);
        for (AppItem app : allAppList) {
            // App ids are compared ignoring case.
            if (app.getAppId().equalsIgnoreCase(appId)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasVisibleApp(String companyId, String appId) {
        List<AppItem> allAppList = getAppItems(companyId);
        for (AppItem app : allAppList) {
            // The argument is compared with each item's URL, not its app id, ignoring case, and
            // the item must also have visible set to 1.
            if (app.getUrl().equalsIgnoreCase(appId) && app.getVisible() == 1) {
                return true;
            }
        }
        return false;
    }

    public static List<BannerBean> getBanners(String companyId) {
        if (TextUtils.isEmpty(companyId)) {
            return new ArrayList<>();
        }
        if (companyItems == null) {
            companyItems = AppHelper.getCompanyList();
        }
        if (companyItems != null && companyItems.size() > 0) {
            for (CompanyItem item : companyItems) {
                if (companyId.equals(item.getCompanyId())) {
                    return item.getBannerList() == null ? new ArrayList<BannerBean>() : item.getBannerList();
                }
            }
        }
        return new ArrayList<>();
    }

    public static List<AppItem> getMsgPassAppItems(String companyId) {
        if (TextUtils.isEmpty(companyId)) {
            return new ArrayList<>();
        }
        if (companyItems == null) {
            companyItems = AppHelper.getCompanyList();
        }
        if (companyItems != null && companyItems.size() > 0) {
            for (CompanyItem item : companyItems) {
                if (companyId.equals(item.getCompanyId())) {
                    return item.getMsgPassList() == null ? new ArrayList<AppItem>() : item.getMsgPassList();
                }
            }
        }
        return new ArrayList<>();
    }
    public static List<AppItem> getAppItemsInSP(String companyId) {
        if (TextUtils.isEmpty(companyId)) {
            return new ArrayList<>();
        }
        List<CompanyItem> companyList = getCompanyList();
        if (companyList != null && companyList.size() > 0) {
            for (CompanyItem item : companyList) {
                if (companyId.equals(item.getCompanyId())) {
                    // Reads preferences directly, skipping the cache, and returns the stored app
                    // list as is, which may be null, unlike getAppItems.
                    return item.getAppList();
                }
            }
        }
        return new ArrayList<>();
    }

    public static List<AppItem> getAppItemsNoContact(String companyId) {
        List<AppItem> appItems = new ArrayList<>();
        appItems.addAll(getAppItems(companyId));
        List<AppItem> apps = getMsgPassAppItems(companyId);
        appItems.addAll(apps);
        // The loop breaks right after the removal, so the for-each iterator never advances over
        // the changed list and only the first "contact" entry is dropped.
        for (AppItem item : appItems) {
            if (item.getAppId().equals("contact")) {
                appItems.remove(item);
                break;
            }
        }
        return appItems;
    }
    public static List<AppItem> getAllAppNoContact(String companyId) {
        List<AppItem> appItems = new ArrayList<>();
        appItems.addAll(getAppItems(companyId));
        appItems.addAll(getMsgPassAppItems(companyId));
        // Same pattern as getAppItemsNoContact: only the first "contact" item is removed and the
        // loop is left at once.
        for (AppItem item : appItems) {
            if (item.getAppId().equals("contact")) {
                appItems.remove(item);
                break;
            }
        }
        return appItems;
    }

    public static AppItem getAppItem(String companyId, String appId) {
        if (TextUtils.isEmpty(companyId)) {
            return null;
        }
        List<AppItem> appItems = getAppItems(companyId);
        if (appItems != null && appItems.size() > 0) {
            for (AppItem item : appItems) {
                // Exact, case-sensitive match, unlike hasApp.
                if (item.getAppId().equals(appId)) {
                    return item;
                }
            }
        }
        return null;
    }

    public static void setRedDot(String appId, WorkConfig.RedDotType type, int count) {
        // The company is the id returned by AppState.getPassword(); the new type and count are set
        // on the found item only and are not written to preferences here.
        AppItem appItem = AppHelper.getAppItem(AppState.getPassword(), appId);
        if (appItem != null) {
            appItem.setType(type);
            appItem.setCount(count);
        }
    }

    public static List<AppGroupItem> getAppGroupItems() {
        // Loads from preferences only once; a failed or empty load leaves an empty list that is
        // not retried.
        if (appGroupItems == null) {
            appGroupItems = new ArrayList<>();
            List<AppGroupItem> groupItems = loadAppGroupFromSp();
            if (groupItems != null) {
                appGroupItems.addAll(groupItems);
            }
        }
        return appGroupItems;
    }


    public static List<AppGroupItem> loadAppGroupFromSp() {
        try {
            return JSONArray.parseArray(AppPreferences.getAppGroupSort(), AppGroupItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void updateAppGroupItem(List<AppGroupItem> groupItems) {
        // Cleared in place rather than replaced, keeping the instance given out by
        // getAppGroupItems current.
        if (appGroupItems != null) {
            appGroupItems.clear();
        } else {
            appGroupItems = new ArrayList<>();
        }
        if (groupItems != null) {
            appGroupItems.addAll(groupItems);
            final List<AppGroupItem> array = groupItems;
            // Saving runs on the shared executor so the caller does not wait on preferences; a
            // null argument clears the cache but saves nothing.
            TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    AppPreferences.saveAppGroupSort(array);
                }
            });

        }
    }


    public static List<AppItem> getCurrentAppItems() {
        return getAppItems(AppState.getPassword());
    }

    private static Map<String, AppItem> getAllAppSet() {
        Map<String, AppItem> result = new HashMap<>();
        for (AppItem item : getCurrentAppItems()) {
            if (item == null || TextUtils.isEmpty(item.getAppId())) {
                continue;
            }
            // Keyed by appId; a later item with the same id replaces an earlier one.
            result.put(item.getAppId(), item);
        }
        return result;
    }

    private static List<AppItem> findAppFromGroupType(int groupType) {
        Map<String, AppItem> nameRef = getAllAppSet();
        List<AppGroupItem> groupItems = getAppGroupItems();
        List<AppItem> appItems = new ArrayList<>(8);

        for (AppGroupItem item : groupItems) {
            // Keeps group entries of the wanted type whose app exists in the current company and
            // is visible; the result follows the group list order, and each app's commonSort is
            // taken from the entry's mySortNum.
            if (item != null
                    && item.getGroupType() == groupType
                    && nameRef.get(item.getAppId()) != null && isAppVisible(nameRef.get(item.getAppId()))) {
                AppItem appItem = nameRef.get(item.getAppId());
                appItem.setCommonSort(item.getMySortNum());
                appItems.add(appItem);
            }
        }
        return appItems;
    }

    private static boolean isInSet(List<AppItem> items, AppItem item) {
        for (AppItem target : items) {
            if (TextUtils.equals(item.getAppId(), target.getAppId())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isAppVisible(AppItem appItem) {
        if (appItem == null) {
            return false;
        }
        // Hidden when visible is not 1 or when appId is a suffix of CONTACT_APPID, which covers
        // "contact" itself.
        return (appItem.getVisible() == 1) && !WorkConfig.CONTACT_APPID.endsWith(appItem.getAppId());
    }

    public static List<AppItem> getCommonAppList() {
        List<AppItem> appGroup = findAppFromGroupType(1);

        Collections.sort(appGroup, new Comparator<AppItem>() {
            @Override
            public int compare(AppItem lhs, AppItem rhs) {
                // Ascending by commonSort; sorts 3, 1, 2 come out as 1, 2, 3.
                return lhs.getCommonSort() > rhs.getCommonSort() ? 1
                        : (lhs.getCommonSort() < rhs.getCommonSort() ? -1 : 0);
            }
        });
        return appGroup;
    }

    public static List<AppItem> getMyAppList() {
        List<AppItem> appGroup = findAppFromGroupType(2);
        List<AppItem> common = findAppFromGroupType(1);
        Map<String, AppItem> nameRef = getAllAppSet();
        // Any visible app found in neither group 1 nor group 2 is added here, so every visible app
        // appears in at least one of the common and my lists.
        for (String appId : nameRef.keySet()) {
            AppItem target = nameRef.get(appId);
            if (target != null && isAppVisible(target)) {
                if (!isInSet(common, target) && !isInSet(appGroup, target)) {
                    appGroup.add(target);
                }
            }
        }

        Collections.sort(appGroup, new Comparator<AppItem>() {
            @Override
            public int compare(AppItem lhs, AppItem rhs) {

                Integer i1 = NumberParser.parseInteger(lhs.getSortNum());
                Integer i2 = NumberParser.parseInteger(rhs.getSortNum());
                // Descending by the integer from sortNum, with items whose sortNum parses to null
                // placed first; for 3, 10 and one null the order is null, 10, 3.
                if (i1 == null) return i2 == null ? 0 : -1;
                if (i2 == null) return 1;
                return i2.compareTo(i1);
            }
        });
        return appGroup;


    }

    /**
     * 进入外部app
     */
    public static void enterExtApp(String packageName, Activity activity) {
        Intent intent = AppState.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage gives null when the package is not installed or has no launch
        // activity, and then nothing is started.
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    public static void onAppItemClick(AppItem item, Activity activity) {
        if (item == null) {
            return;
        }
        String appId = item.getAppId();
        // Items lacking an app id or a URL do nothing when tapped.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(item.getUrl())) {
            return;
        }
        // URLs starting with NATIVE_APP_TAG are matched against the local-action constants; the
        // first cloud-disk check ignores case, the others are exact.
        if (item.getUrl().startsWith(WorkConfig.NATIVE_APP_TAG)) {
            if (WorkConfig.YUNPAN_URL.equalsIgnoreCase(item.getUrl())) {
                TeamCloudDiskListActivity.start(activity);
            }else if (WorkConfig.NEW_YUNPAN_URL.equals(item.getUrl())) {
                MainStorageViewActivity.start(activity);
            } else if (WorkConfig.WORKCIRCLE_URL.equals(item.getUrl())) {
                TeamSnsTimelineActivity.launch(activity, 1);
            } else if (WorkConfig.CONFERENCE_URL.equals(item.getUrl())) {
                Analytics.sendEvent("Telecon_Work_Mobile_aos", null);
                TelMainActivity.start(activity, 1);
            } else if (item.getUrl().startsWith(WorkConfig.ENTER_EXTERNAL_APP)) {
                Uri uri = Uri.parse(item.getUrl());
                String packageName = uri.getQueryParameter("aos");
                enterExtApp(packageName, activity);
            } else if(WorkConfig.ATTENDANCE_URL.equals(item.getUrl())){
                AttendanceActivity.start(activity);
            } else {
                // A native URL matching none of the known actions opens UPGRADE_URL in the web
                // view instead.
                CommonWebView.startApp(activity, WorkConfig.UPGRADE_URL, true, appId);
            }
        } else {
            // Both branches open the item's own URL in the web view with its app id.
            if (WorkConfig.IMP_NOTICE_APPID.equals(appId)) {
                //重要通知
                CommonWebView.startApp(activity, item.getUrl(), true, appId);
            } else {
                CommonWebView.startApp(activity, item.getUrl(), true, appId);
            }
        }
    }

}
