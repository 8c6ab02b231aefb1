/*
 * Converts team announcements to and from a JSON array string using fastjson. buildNoticeJson
 * wraps one announcement in a one-element array, with a random UUID, the logged-in account as
 * creator and a time in seconds. parseNotices reads such arrays from the end backward up to a
 * limit, and parseLatestNotice keeps only the last element.
 */
package im.yixin.b.qiye.module.team.display;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.team.contact.Announcement;
import im.yixin.b.qiye.nim.NimKit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 群公告工具类
 */
public class TeamNotice {

    public static String buildNoticeJson(final String teamId, final String title, final String content) {
        JSONArray array = new JSONArray();
        JSONObject obj = new JSONObject();

        // Time is stored in whole seconds, e.g. 1500 ms gives 1; teamId is not written into the
        // JSON.
        obj.put("id", UUID.randomUUID().toString());
        obj.put("creator", getCurrentAccount());
        obj.put("title", title);
        obj.put("content", content);
        obj.put("time", System.currentTimeMillis()/1000);

        array.add(obj);

        return array.toString();
    }

    //解析消息notices返回多条群公告，获取多条群公告时，需要使用该接口返回群公告列表
    public static List<Announcement> parseNotices(final String teamId,final String json,final int size) {
        // Null or empty input returns null rather than an empty list, and parseLatestNotice checks
        // for that.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        int count = 0;
        List<Announcement> announcements = new ArrayList<>();
        try {
            JSONArray array = JSONArray.parseArray(json);
            // Reads from the last element backward and stops after size entries; e.g. five notices
            // with size 2 give the fifth and then the fourth.
            for (int i=array.size() - 1; i>=0; i--) {
                JSONObject obj = array.getJSONObject(i);
                String id = obj.getString("id");
                String creator = obj.getString("creator");
                String title = obj.getString("title");
                long time = obj.getLong("time");
                String content = obj.getString("content");

                announcements.add(new Announcement(id, teamId, creator, title, time, content));
                count++;
                if (count >= size) {
                    break;
                }
            }
        } catch (JSONException e) {
            // A malformed string is logged, and whatever was parsed before the error is returned.
            e.printStackTrace();
        }

        return announcements;
    }

    //解析消息notices返回1条群公告
    public static Announcement parseLatestNotice(final String teamId, final String json) {
        List<Announcement> announcements = parseNotices(teamId, json, 1);
        if (announcements == null || announcements.isEmpty()) {
            return null;
        } else {
            return announcements.get(0);
        }
    }

    private static String getCurrentAccount() {
        return NimKit.getAccount();
    }
}
