// Part of the stand-in for the app's own server (see QiyeServer, ChatHandler): favourites (add, fetch since a
// timetag, delete) and collected stickers (add, delete, reorder, fetch) kept per user, and the system emoji.
package im.yixin.qiye.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

class FavorHandler implements QiyeServer.Part {

    /** FavorConstants.STATUS_ONLINE_NORMAL / STATUS_ONLINE_DELETE. */
    static final int NORMAL = 1;
    static final int DELETED = 2;

    private JSONObject seed;
    private final AtomicLong ids = new AtomicLong(1000);
    /** uid -> favours, each with its updateTime (ms) beside the app's fields. */
    private final Map<Long, List<JSONObject>> favors = new ConcurrentHashMap<>();
    /** uid -> collected stickers in the user's order. */
    private final Map<Long, List<JSONObject>> stickers = new ConcurrentHashMap<>();

    @Override
    public void register(QiyeServer server) {
        seed = ChatHandler.seed(server);
        server.on(432, this::fetchFavors);
        server.on(438, this::addFavors);
        server.on(434, this::deleteFavors);
        server.on(421, this::addSticker);
        server.on(422, this::deleteStickers);
        server.on(423, this::moveStickers);
        server.on(424, this::stickers);
        server.on(460, this::emoji);
    }

    private static <T> List<T> of(Map<Long, List<T>> map, QiyeServer.Call call) {
        return map.computeIfAbsent(call.user.uid, k -> new ArrayList<>());
    }

    private QiyeServer.Reply fetchFavors(QiyeServer.Call call) {
        long since = call.body.getLongValue("timetag");
        List<JSONObject> mine = of(favors, call);
        JSONArray changed = new JSONArray();
        long timetag = since;
        synchronized (mine) {
            for (JSONObject f : mine) {
                long updated = f.getLongValue("updateTime");
                if (updated > since) {
                    changed.add(f);
                    timetag = Math.max(timetag, updated);
                }
            }
        }
        JSONObject res = new JSONObject();
        res.put("timetag", timetag);
        res.put("favors", changed);
        return QiyeServer.Reply.ok(res);
    }

    private QiyeServer.Reply addFavors(QiyeServer.Call call) {
        JSONArray list = call.body.getJSONArray("list");
        if (list == null || list.isEmpty()) {
            return QiyeServer.Reply.error(SessionTopHandler.BAD_PARAMS);
        }
        List<JSONObject> mine = of(favors, call);
        JSONArray added = new JSONArray();
        synchronized (mine) {
            for (int i = 0; i < list.size(); i++) {
                JSONObject f = list.getJSONObject(i);
                JSONObject kept = find(mine, "msgUUID", f.getString("msgUUID"));
                if (kept == null || kept.getIntValue("state") == DELETED) {
                    if (kept != null) {
                        mine.remove(kept);
                    }
                    kept = new JSONObject(f);
                    kept.put("id", ids.incrementAndGet());
                    kept.put("userId", call.user.uid);
                    kept.put("createTime", System.currentTimeMillis());
                    kept.put("state", NORMAL);
                    kept.put("updateTime", System.currentTimeMillis());
                    mine.add(kept);
                }
                added.add(kept);
            }
        }
        JSONObject res = new JSONObject();
        res.put("favors", added);
        return QiyeServer.Reply.ok(res);
    }

    private QiyeServer.Reply deleteFavors(QiyeServer.Call call) {
        JSONArray wanted = call.body.getJSONArray("ids");
        List<JSONObject> mine = of(favors, call);
        JSONArray deleted = new JSONArray();
        synchronized (mine) {
            for (int i = 0; wanted != null && i < wanted.size(); i++) {
                JSONObject f = find(mine, "id", wanted.getLong(i));
                if (f != null && f.getIntValue("state") == NORMAL) {
                    f.put("state", DELETED);
                    f.put("updateTime", System.currentTimeMillis());
                    deleted.add(f.getLongValue("id"));
                }
            }
        }
        if (deleted.isEmpty()) {
            return QiyeServer.Reply.error(SessionTopHandler.NOT_EXIST);
        }
        JSONObject res = new JSONObject();
        res.put("list", deleted);
        return QiyeServer.Reply.ok(res);
    }

    private static JSONObject find(List<JSONObject> list, String field, Object value) {
        for (JSONObject o : list) {
            if (value != null && String.valueOf(value).equals(o.getString(field))) {
                return o;
            }
        }
        return null;
    }

    private QiyeServer.Reply addSticker(QiyeServer.Call call) {
        String info = call.body.getString("info");
        if (info == null || info.isEmpty()) {
            return QiyeServer.Reply.error(SessionTopHandler.BAD_PARAMS);
        }
        List<JSONObject> mine = of(stickers, call);
        synchronized (mine) {
            JSONObject kept = find(mine, "info", info);
            if (kept == null) {
                long now = System.currentTimeMillis();
                kept = new JSONObject();
                kept.put("id", ids.incrementAndGet());
                kept.put("info", info);
                kept.put("createTime", now);
                kept.put("updateTime", now);
                mine.add(0, kept);
            }
            return QiyeServer.Reply.ok(kept);
        }
    }

    private QiyeServer.Reply deleteStickers(QiyeServer.Call call) {
        JSONArray wanted = call.body.getJSONArray("ids");
        List<JSONObject> mine = of(stickers, call);
        JSONArray deleted = new JSONArray();
        synchronized (mine) {
            for (int i = 0; wanted != null && i < wanted.size(); i++) {
                JSONObject s = find(mine, "id", wanted.getLong(i));
                if (s != null) {
                    mine.remove(s);
                    deleted.add(s.getLongValue("id"));
                }
            }
        }
        if (deleted.isEmpty()) {
            return QiyeServer.Reply.error(SessionTopHandler.NOT_EXIST);
        }
        JSONObject res = new JSONObject();
        res.put("list", deleted);
        return QiyeServer.Reply.ok(res);
    }

    /**
     * The ids given come first, in their order; the rest keep theirs. The app orders stickers by
     * updateTime, newest first, so the moved ones get new times; the reply lists them.
     */
    private QiyeServer.Reply moveStickers(QiyeServer.Call call) {
        JSONArray order = call.body.getJSONArray("ids");
        List<JSONObject> mine = of(stickers, call);
        JSONObject res = new JSONObject();
        synchronized (mine) {
            List<JSONObject> moved = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (int i = 0; order != null && i < order.size(); i++) {
                JSONObject s = find(mine, "id", order.getLong(i));
                if (s == null) {
                    return QiyeServer.Reply.error(SessionTopHandler.NOT_EXIST);
                }
                s.put("updateTime", now + order.size() - i);
                moved.add(s);
            }
            mine.removeAll(moved);
            mine.addAll(0, moved);
            res.put("timetag", now + moved.size());
            res.put("list", moved);
        }
        return QiyeServer.Reply.ok(res);
    }

    private QiyeServer.Reply stickers(QiyeServer.Call call) {
        List<JSONObject> mine = of(stickers, call);
        JSONObject res = new JSONObject();
        synchronized (mine) {
            res.put("timetag", System.currentTimeMillis());
            res.put("list", new ArrayList<>(mine));
        }
        return QiyeServer.Reply.ok(res);
    }

    /** The seeded emoji set; empty when the app already has its timetag. */
    private QiyeServer.Reply emoji(QiyeServer.Call call) {
        JSONObject emoji = seed.getJSONObject("emoji");
        JSONObject res = new JSONObject();
        res.put("timetag", emoji.getLongValue("timetag"));
        res.put("list", call.body.getLongValue("timetag") >= emoji.getLongValue("timetag")
                ? new JSONArray() : emoji.getJSONArray("list"));
        return QiyeServer.Reply.ok(res);
    }
}
