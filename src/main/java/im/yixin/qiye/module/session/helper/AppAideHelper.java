/*
 * Answers questions about apps for the aide session: whether an ID is the aide's fixed ID, which
 * apps have aide data stored locally and under what display names, and how an app ID or URL is
 * classified. Classification consults the message-pass app list before the general app list, so an
 * app present in both is reported as msgapp.
 */
package im.yixin.qiye.module.session.helper;

import android.text.TextUtils;

import im.yixin.b.qiye.common.util.CollationUtil;
import im.yixin.b.qiye.model.dao.table.AppAideTableHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.b.qiye.module.work.model.AppItem;
import im.yixin.b.qiye.network.http.res.AppAideInfo;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 小秘助手帮助类
 */

public class AppAideHelper {

    public  enum AppStatus {
        normal,
        invisible,
        msgapp,
        none,
    }

    /**
     * Read from resources once at class load, so the returned name stays fixed for the life of the
     * process.
     */
    private static final String appAideName = AppState.getContext().getString(R.string.app_aide);

    public static String getAppAideName() {
        return appAideName;
    }

    /**
     * 小秘助手ID
     */
    public static String getAppAideId(){
        return "1";
    }

    public static boolean isAppAide(String appId) {
        // A null appId never equals "1", so it returns false.
        return TextUtils.equals(getAppAideId(), appId);
    }

    public static List<AppItem> getAppsWithData() {
        List<AppItem> allAppNoContact = AppHelper.getAllAppNoContact(AppState.getPassword());
        // Maps each app ID to its name; if an ID repeats, the later app's name wins.
        HashMap<String, String> mapNames = new HashMap<>();
        for (AppItem appItem : allAppNoContact) {
            mapNames.put(appItem.getAppId(), appItem.getAppName());
        }

        List<AppAideInfo> appHasDataInfos = AppAideTableHelper.queryAppHasDataInfos();
        List<AppItem> appItems = new ArrayList<>();
        for (AppAideInfo aideInfo : appHasDataInfos) {
            AppItem appItem = new AppItem();
            appItem.setAppId(aideInfo.getAppId());
            String appName = mapNames.get(aideInfo.getAppId());
            // Falls back to the stored head title when the app list has no name for this ID or the
            // name is empty.
            if (TextUtils.isEmpty(appName)) {
                appName = aideInfo.getHeadTitle();
            }

            appItem.setAppName(appName);
            appItems.add(appItem);
        }

        // 排序
        Collections.sort(appItems, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByName((AppItem) o1, (AppItem) o2);
            }

            public int compareByName(AppItem a1, AppItem a2) {
                // Both names go through CollationUtil's sort key before comparison, so the order
                // follows that collation rather than raw string order.
                return CollationUtil.compare(CollationUtil.toSortKey(a1.getAppName()), CollationUtil.toSortKey(a2.getAppName()));
            }
        });
        return appItems;
    }


    /**
     * 根据appID判断其是否是普通应用（包含小应用，不包含隐藏应用）、隐藏应用、消息应用或不存在
     */
    public static AppStatus getAppStatusByAppId(String appId) {

        List<AppItem> appItems = AppHelper.getMsgPassAppItems(AppState.getPassword());
        for (AppItem appItem : appItems) {
            if (TextUtils.equals(appItem.getAppId(), appId)) {
                return AppStatus.msgapp;
            }
        }

        List<AppItem> items = AppHelper.getAppItems(AppState.getPassword());
        for (AppItem item : items) {
            if (TextUtils.equals(item.getAppId(), appId)) {
                // The first app with a matching ID decides: a visible value of 1 means normal, and
                // any other value means invisible.
                if (item.getVisible() == 1) {
                    return AppStatus.normal;
                } else {
                    return AppStatus.invisible;
                }
            }
        }
        // Reached only when neither list contains the ID.
        return AppStatus.none;
    }


    /**
     * 根据url判断其是否是普通应用（包含小应用，不包含隐藏应用）、隐藏应用、消息应用或不存在
     */
    public static AppStatus getAppStatusByUrl(String url) {

        // Same lookup as getAppStatusByAppId, but matching on the app URL, so the URLs must be
        // equal strings to count.
        List<AppItem> appItems = AppHelper.getMsgPassAppItems(AppState.getPassword());
        for (AppItem appItem : appItems) {
            if (TextUtils.equals(appItem.getUrl(), url)) {
                return AppStatus.msgapp;
            }
        }

        List<AppItem> items = AppHelper.getAppItems(AppState.getPassword());
        for (AppItem item : items) {
            if (TextUtils.equals(item.getUrl(), url)) {
                if (item.getVisible() == 1) {
                    return AppStatus.normal;
                } else {
                    return AppStatus.invisible;
                }
            }
        }
        return AppStatus.none;
    }

}
