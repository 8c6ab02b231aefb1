// Part of the stand-in for the app's own server (see QiyeServer, ChatHandler): pinned sessions (get, set,
// cancel, one and in batches) kept per user, and the urge status query.
package im.yixin.qiye.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class SessionTopHandler implements QiyeServer.Part {

    /** Item does not exist (FNHttpResCode 1404). */
    static final int NOT_EXIST = 1404;
    /** Invalid request parameters (FNHttpResCode 301). */
    static final int BAD_PARAMS = 301;
    /** One urge per peer within this time; a second one gets status 1. */
    static final long URGE_INTERVAL_MS = 30_000;

    private ServerState state;
    /** uid -> (type:typeValue -> top info). */
    private final Map<Long, Map<String, JSONObject>> tops = new ConcurrentHashMap<>();
    /** uid:toUid -> time of the last urge. */
    private final Map<String, Long> urges = new ConcurrentHashMap<>();

    @Override
    public void register(QiyeServer server) {
        state = server.state;
        server.on(429, this::list);
        server.on(430, call -> change(call, single(call), 1));
        server.on(431, call -> change(call, single(call), 2));
        server.on(437, call -> change(call, call.body.getJSONArray("topList"), 1));
        server.on(453, call -> change(call, call.body.getJSONArray("topList"), 2));
        server.on(439, this::urge);
    }

    private Map<String, JSONObject> of(QiyeServer.Call call) {
        return tops.computeIfAbsent(call.user.uid, k -> new LinkedHashMap<>());
    }

    private static JSONArray single(QiyeServer.Call call) {
        JSONArray one = new JSONArray();
        one.add(call.body);
        return one;
    }

    private QiyeServer.Reply list(QiyeServer.Call call) {
        Map<String, JSONObject> mine = of(call);
        JSONObject res = new JSONObject();
        synchronized (mine) {
            res.put("result", new ArrayList<>(mine.values()));
        }
        return QiyeServer.Reply.ok(res);
    }

    /** Pins (operate 1) or unpins (operate 2) the sessions listed. */
    private QiyeServer.Reply change(QiyeServer.Call call, JSONArray infos, int operate) {
        if (infos == null || infos.isEmpty()) {
            return QiyeServer.Reply.error(BAD_PARAMS);
        }
        Map<String, JSONObject> mine = of(call);
        synchronized (mine) {
            for (int i = 0; i < infos.size(); i++) {
                JSONObject info = infos.getJSONObject(i);
                String key = info.getIntValue("type") + ":" + info.getString("typeValue");
                if (operate == 1) {
                    JSONObject top = new JSONObject();
                    top.put("type", info.getIntValue("type"));
                    top.put("typeValue", info.getString("typeValue"));
                    top.put("timetag", info.getString("timetag"));
                    top.put("client", 1);
                    top.put("operate", 1);
                    mine.put(key, top);
                } else {
                    mine.remove(key);
                }
            }
        }
        return QiyeServer.Reply.ok(null);
    }

    private QiyeServer.Reply urge(QiyeServer.Call call) {
        long toUid = call.body.getLongValue("toUid");
        if (state.userByUid(String.valueOf(toUid)) == null) {
            return QiyeServer.Reply.error(NOT_EXIST);
        }
        long now = System.currentTimeMillis();
        Long last = urges.get(call.user.uid + ":" + toUid);
        boolean tooSoon = last != null && now - last < URGE_INTERVAL_MS;
        if (!tooSoon) {
            urges.put(call.user.uid + ":" + toUid, now);
        }
        JSONObject res = new JSONObject();
        res.put("toUid", toUid);
        res.put("status", tooSoon ? 1 : 0);
        return QiyeServer.Reply.ok(res);
    }
}
