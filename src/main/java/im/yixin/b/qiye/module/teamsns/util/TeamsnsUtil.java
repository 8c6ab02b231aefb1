/*
 * Static helpers for the team feed screens: null-or-empty list checks, in-place reversal and index
 * range tests. It also looks up user names in the contact cache, parses user ids and checks who
 * may delete a comment.
 */
package im.yixin.b.qiye.module.teamsns.util;

import android.text.TextUtils;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.teamsns.model.TSComment;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class TeamsnsUtil {

    public static final String MYSELF = AppState.getStringRes(R.string.main_tab_myinfo);

    /**
     * 列表是否为空，空返回true
     */
    public static boolean listEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }

    /**
     * A null or empty uid gives the unknown-user string; a uid with no real name in
     * ContactsDataCache gives "***".
     */
    public static String getUserName(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return AppState.getStringRes(R.string.unknow_user);
        }

        String name = ContactsDataCache.getInstance().getContactRealName(uid);
        if (TextUtils.isEmpty(name)) {
            name = "***";
        }

        return name;
    }

    /**
     * Returns 0 when uid is null or not a decimal long, for example "abc"; the exception is only
     * printed.
     */
    public static long convertUserId(String uid) {
        long id = 0;
        try {
            id = Long.parseLong(uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * The long is turned into a non-empty decimal string, so this form never returns the
     * unknown-user text.
     */
    public static String getUserName(long uid) {
        return getUserName("" + uid);
    }

    public static boolean canRemove(TSComment comment, TSFeed feed) {
        // True when the signed-in account wrote the comment or owns the feed; both ids are
        // compared as decimal strings.
        return TextUtils.equals(comment.getUid() + "", NimKit.getAccount()) || TextUtils.equals(feed.getUid() + "", NimKit.getAccount());
    }

    /**
     * long 型跟string型判断相等
     */
    public static boolean equals(long uid, String str) {
        return TextUtils.equals(String.valueOf(uid), str);
    }

    /**
     * 文本发布长度检查
     */
    public static boolean checkPostTextLengthValide(String content) {
        // Null content fails; after trimming, up to 5000 characters pass, so surrounding
        // whitespace does not count.
        if (content == null) {
            return false;
        }
        content = content.trim();
        return content.length() <= 5000;
    }

    /**
     * 倒序列表
     */
    public static void reverseList(List list) {
        if (listEmpty(list)) {
            return;
        }
        // Reverses in place through a copy, so the caller keeps the same list object: [a, b, c]
        // becomes [c, b, a]. The list must support clear and add.
        List copy = new ArrayList(list.size());
        for (int i = 0; i < list.size(); i++) {
            copy.add(list.get(i));
        }
        list.clear();
        for (int j = 0, size = copy.size(); j < size; j++) {
            list.add(copy.get(size - 1 - j));
        }
    }

    /**
     * False for a null or empty list; otherwise true only when 0 <= index < size.
     */
    public static boolean isInListRange(List list, long index) {
        if (listEmpty(list)) {
            return false;
        }

        return (index >= 0 && index < list.size());
    }

}
