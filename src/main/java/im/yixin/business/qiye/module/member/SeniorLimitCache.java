/*
 * Keeps an in-memory set of member guids, held as strings, for a membership check, and mirrors the
 * member list to preferences as JSON. applyLimits replaces the set from a list and can persist it.
 * reload clears the set and rebuilds it from the stored JSON without writing it back. A single
 * lazily created instance is shared.
 */
package im.yixin.business.qiye.module.member;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import im.yixin.b.qiye.model.dao.preferences.FNPreferences;

import java.util.HashSet;
import java.util.List;

public class SeniorLimitCache {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static SeniorLimitCache instance;

    public static SeniorLimitCache getInstance() {
        if (instance == null) {
            synchronized (SeniorLimitCache.class) {
                if (instance == null) {
                    instance = new SeniorLimitCache();
                }
            }
        }
        return instance;
    }

    private HashSet<String> guids = new HashSet<>();

    /**
     * Clears first, so the set reflects only the latest list. Each guid is stored as
     * String.valueOf of the member's guid, which is the form isSeniorLimit must be given.
     */
    public void applyLimits(MemberList list, boolean savePersist) {
        clear();
        List<Member> members = list.getUsers();
        if (members != null) {
            for (Member member : members) {
                guids.add(String.valueOf(member.getGuid()));
            }
        }
        if (savePersist) {
            saveRaw(JSON.toJSONString(list));
        }
    }

    public boolean isSeniorLimit(String guid) {
        return guids.contains(guid);
    }

    public void reload() {
        clear();
        loadFromPreferences();
    }

    public void clear() {
        guids.clear();
    }

    private void loadFromPreferences() {
        try {
            String raw = readRaw();
            if (!TextUtils.isEmpty(raw)) {
                MemberList list = JSON.parseObject(raw, MemberList.class);
                // Passing false avoids writing the JSON just read straight back to preferences.
                applyLimits(list, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String readRaw() {
        return FNPreferences.SENIOR_LIMIT_LIST_RAW.getString(null);
    }

    private void saveRaw(String raw) {
        FNPreferences.SENIOR_LIMIT_LIST_RAW.put(raw);
    }

    private SeniorLimitCache() {}
}
