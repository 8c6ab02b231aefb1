// Part of the stand-in for the app's own server (see QiyeServer): the tele-meeting commands (550-557, 561-569,
// 611, 614) of the work part. A booked meeting has a theme, a start, an hour's length, a number to dial and an
// emcee password; its show state follows the clock (1 not started, 2 running, 3 ended) until it is cancelled (4).
// A meeting "now" is called at once: each call has an id and a start, its members a state (0 calling,
// 1 connected, 4 muted), the meeting a state (1 calling, 2 in call, 3 ended). The phone calls themselves are the
// telephone system's, which this server plays: a second after a call is placed the owner's phone is connected and
// the owner gets the push that the call has started (7026, over the IM channel), which opens the running meeting;
// no other phone answers here, so the call ends once it has rung for the seed's "telemeeting" ringSeconds (30 if
// none), as it does when the owner ends it; the users in the meeting then get the push that it ended (7025).
// Mute all mutes the members in the call but the owner, Unmute restores them; the users in it get the push (7028).
// It also serves the tele-meetings' pages: the remaining call time of a user (the seed's "telemeeting" minutes, 600
// if none, less the minutes of the calls they started), the help page and the terms the booking page links to.
package im.yixin.qiye.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class MeetingHandler implements QiyeServer.Part {

    /** The meeting does not exist for this account. */
    static final int NOT_EXIST = 1404;
    /** The request lacks what the command needs. */
    static final int BAD_PARAMS = 301;
    /** The meeting can no longer be changed this way. */
    static final int NOT_ALLOWED = 405;

    private static final long LENGTH = 60 * 60 * 1000L;
    /** The path of the remaining call time and help pages. */
    static final String PAGES = "/meeting/";
    private static final int NOT_STARTED = 1;
    private static final int RUNNING = 2;
    private static final int ENDED = 3;
    private static final int CANCELLED = 4;

    /** Booked meetings by id. */
    private final Map<Long, JSONObject> booked = new LinkedHashMap<>();
    /** Meetings now by id, each with "owner", "gid", "members" and "calls" beside the app's fields. */
    private final Map<Long, JSONObject> nows = new LinkedHashMap<>();
    private long nextId = 1;
    private QiyeServer server;
    /** Ends the calls that have rung their time. */
    private final ScheduledExecutorService ringing = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "qiye-meeting-ring");
        t.setDaemon(true);
        return t;
    });

    @Override
    public void register(QiyeServer server) {
        this.server = server;
        server.on(550, this::config);
        server.on(551, this::list);
        server.on(552, this::history);
        server.on(555, this::detail);
        server.on(556, this::cancel);
        server.on(557, this::next);
        server.on(561, this::detail);
        server.on(562, this::my);
        server.on(563, this::nowList);
        server.on(564, this::createNow);
        server.on(565, this::recreateNow);
        server.on(566, this::nowInfo);
        server.on(567, this::addMembers);
        server.on(568, this::setMember);
        server.on(569, this::endNow);
        server.on(611, this::allMute);
        server.on(614, this::book);
        server.context(PAGES, this::page);
        server.context(AccountHandler.PAGES + "protocol.html", this::page);
    }

    private boolean takesPart(JSONObject meeting, long uid) {
        if (meeting.getLongValue("owner") == uid) {
            return true;
        }
        for (Object m : meeting.getJSONArray("members")) {
            if (((JSONObject) m).getLongValue("uid") == uid) {
                return true;
            }
        }
        return false;
    }

    /** The booked meeting as the app reads it, its show state taken from the clock. */
    private JSONObject view(JSONObject m) {
        long now = System.currentTimeMillis();
        JSONObject v = new JSONObject();
        for (String key : new String[]{"id", "theme", "startTime", "endTime", "confid", "emceepwd", "serialId"}) {
            v.put(key, m.get(key));
        }
        int show = m.getIntValue("cancelled") == 1 ? CANCELLED
                : now < m.getLongValue("startTime") ? NOT_STARTED : now < m.getLongValue("endTime") ? RUNNING : ENDED;
        v.put("state", show);
        v.put("showState", show);
        v.put("duration", (int) ((m.getLongValue("endTime") - m.getLongValue("startTime")) / 60000));
        v.put("onlineNum", 0);
        v.put("currentTime", now);
        return v;
    }

    private List<JSONObject> mine(long uid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : booked.values()) {
            if (takesPart(m, uid)) {
                out.add(view(m));
            }
        }
        return out;
    }

    private boolean hasHistory(long uid) {
        for (JSONObject v : mine(uid)) {
            if (v.getIntValue("showState") >= ENDED) {
                return true;
            }
        }
        return false;
    }

    private synchronized QiyeServer.Reply config(QiyeServer.Call call) {
        JSONObject res = new JSONObject();
        res.put("showAd", 0);
        res.put("hasHistory", hasHistory(call.user.uid) ? 1 : 0);
        res.put("freeEndTime", 0);
        res.put("remainingMinutesUrl", server.baseUrl() + PAGES + "remaining.html?uid=" + call.user.uid);
        res.put("helpPage", server.baseUrl() + PAGES + "help.html");
        return QiyeServer.Reply.ok(res);
    }

    /** The meetings still to come or running, soonest first. */
    private synchronized QiyeServer.Reply list(QiyeServer.Call call) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject v : mine(call.user.uid)) {
            if (v.getIntValue("showState") <= RUNNING) {
                out.add(v);
            }
        }
        out.sort(Comparator.comparingLong(v -> v.getLongValue("startTime")));
        JSONObject res = new JSONObject();
        res.put("conferences", out);
        return QiyeServer.Reply.ok(res);
    }

    private synchronized QiyeServer.Reply next(QiyeServer.Call call) {
        JSONArray list = ((JSONObject) list(call).result).getJSONArray("conferences");
        return list.isEmpty() ? QiyeServer.Reply.error(NOT_EXIST) : QiyeServer.Reply.ok(list.get(0));
    }

    /** Ended and cancelled meetings, newest first, a page older than time (0: from the newest). */
    private synchronized QiyeServer.Reply history(QiyeServer.Call call) {
        long time = call.body.getLongValue("time");
        int size = call.body.getIntValue("pageSize") > 0 ? call.body.getIntValue("pageSize") : 20;
        List<JSONObject> past = new ArrayList<>();
        for (JSONObject v : mine(call.user.uid)) {
            if (v.getIntValue("showState") >= ENDED && (time == 0 || v.getLongValue("startTime") < time)) {
                past.add(v);
            }
        }
        past.sort(Comparator.comparingLong((JSONObject v) -> v.getLongValue("startTime")).reversed());
        JSONObject res = new JSONObject();
        res.put("list", past.subList(0, Math.min(size, past.size())));
        res.put("more", past.size() > size ? 1 : 0);
        return QiyeServer.Reply.ok(res);
    }

    private JSONObject bookedFor(QiyeServer.Call call) {
        JSONObject m = booked.get(call.body.getLongValue("id"));
        return m == null || !takesPart(m, call.user.uid) ? null : m;
    }

    private synchronized QiyeServer.Reply detail(QiyeServer.Call call) {
        JSONObject m = bookedFor(call);
        return m == null ? QiyeServer.Reply.error(NOT_EXIST) : QiyeServer.Reply.ok(view(m));
    }

    private synchronized QiyeServer.Reply cancel(QiyeServer.Call call) {
        JSONObject m = bookedFor(call);
        if (m == null) {
            return QiyeServer.Reply.error(NOT_EXIST);
        }
        if (m.getLongValue("owner") != call.user.uid || view(m).getIntValue("showState") != NOT_STARTED) {
            return QiyeServer.Reply.error(NOT_ALLOWED);
        }
        m.put("cancelled", 1);
        return QiyeServer.Reply.ok(view(m));
    }

    /** The members as sent, each given a member id and the calling state. */
    private JSONArray members(JSONArray sent) {
        JSONArray out = new JSONArray();
        if (sent != null) {
            for (int i = 0; i < sent.size(); i++) {
                JSONObject c = new JSONObject(sent.getJSONObject(i));
                c.put("memberId", nextId++);
                c.put("state", 0);
                out.add(c);
            }
        }
        return out;
    }

    private synchronized QiyeServer.Reply book(QiyeServer.Call call) {
        String theme = call.body.getString("theme");
        long start = call.body.getLongValue("startTime");
        if (theme == null || theme.trim().isEmpty() || start <= 0) {
            return QiyeServer.Reply.error(BAD_PARAMS);
        }
        long id = nextId++;
        JSONObject m = new JSONObject();
        m.put("id", id);
        m.put("serialId", id);
        m.put("owner", call.user.uid);
        m.put("theme", theme.trim());
        m.put("startTime", start);
        m.put("endTime", start + LENGTH);
        m.put("confid", String.format("%08d", 81000000 + id * 7919 % 1000000));
        m.put("emceepwd", String.format("%04d", id * 4967 % 10000));
        m.put("members", members(call.body.getJSONArray("members")));
        booked.put(id, m);
        return QiyeServer.Reply.ok(view(m));
    }

    private synchronized QiyeServer.Reply my(QiyeServer.Call call) {
        long running = 0;
        for (JSONObject n : nows.values()) {
            if (n.getIntValue("state") != ENDED && takesPart(n, call.user.uid)) {
                running = n.getLongValue("nowId");
            }
        }
        JSONObject res = new JSONObject();
        res.put("nowId", running);
        res.put("hasHistory", hasHistory(call.user.uid) ? 1 : 0);
        res.put("remainingMinutesUrl", server.baseUrl() + PAGES + "remaining.html?uid=" + call.user.uid);
        res.put("helpPage", server.baseUrl() + PAGES + "help.html");
        return QiyeServer.Reply.ok(res);
    }

    private JSONObject nowFor(QiyeServer.Call call) {
        JSONObject n = nows.get(call.body.getLongValue("nowId"));
        return n == null || !takesPart(n, call.user.uid) ? null : n;
    }

    /** Starts a new call of the meeting: its members are called again. */
    private JSONObject newCall(JSONObject n) {
        JSONObject c = new JSONObject();
        c.put("id", nextId++);
        c.put("startTime", System.currentTimeMillis());
        n.getJSONArray("calls").add(0, c);
        n.put("callId", c.getLongValue("id"));
        n.put("state", 1);
        n.put("allMute", 0);
        for (Object m : n.getJSONArray("members")) {
            ((JSONObject) m).put("state", 0);
        }
        JSONObject conf = server.state.seed.getJSONObject("telemeeting");
        long ring = conf == null || !conf.containsKey("ringSeconds") ? 30 : conf.getLongValue("ringSeconds");
        long callId = c.getLongValue("id");
        ringing.schedule(() -> {
            synchronized (this) {
                if (n.getLongValue("callId") == callId && n.getIntValue("state") != ENDED) {
                    connectOwner(n);
                }
            }
        }, 1, TimeUnit.SECONDS);
        ringing.schedule(() -> {
            synchronized (this) {
                if (n.getLongValue("callId") == callId && n.getIntValue("state") != ENDED) {
                    end(n);
                }
            }
        }, ring, TimeUnit.SECONDS);
        return created(n);
    }

    /** The owner's phone is connected: the meeting is in call, and the owner is told (push 7026 with their member). */
    private void connectOwner(JSONObject n) {
        n.put("state", RUNNING);
        JSONObject data = new JSONObject();
        data.put("nowId", n.getLongValue("nowId"));
        data.put("callId", n.getLongValue("callId"));
        data.put("state", 1);
        for (Object m : n.getJSONArray("members")) {
            JSONObject member = (JSONObject) m;
            if (member.getLongValue("uid") == n.getLongValue("owner")) {
                data.put("memberId", member.getLongValue("memberId"));
                data.put("oldState", member.getIntValue("state"));
                member.put("state", 1);
            }
        }
        JSONObject push = new JSONObject();
        push.put("id", 7026);
        push.put("data", data);
        server.state.im.push(n.getLongValue("owner"), ImChannel.SERVER_ACCOUNT, push);
    }

    /** Ends the meeting's call and tells the users in it (push 7025 with the meeting and the call). */
    private void end(JSONObject n) {
        n.put("state", ENDED);
        n.getJSONArray("calls").getJSONObject(0).put("endTime", System.currentTimeMillis());
        JSONObject data = new JSONObject();
        data.put("nowId", n.getLongValue("nowId"));
        data.put("callId", n.getLongValue("callId"));
        tell(n, 7025, data);
    }

    /** Pushes id with data to the users in the meeting: its owner and the members who are users. */
    private void tell(JSONObject n, int id, JSONObject data) {
        JSONObject push = new JSONObject();
        push.put("id", id);
        push.put("data", data);
        List<Long> told = new ArrayList<>();
        told.add(n.getLongValue("owner"));
        for (Object m : n.getJSONArray("members")) {
            long uid = ((JSONObject) m).getLongValue("uid");
            if (!told.contains(uid) && server.state.userByUid(String.valueOf(uid)) != null) {
                told.add(uid);
            }
        }
        for (long uid : told) {
            server.state.im.push(uid, ImChannel.SERVER_ACCOUNT, push);
        }
    }

    private static JSONObject created(JSONObject n) {
        JSONObject res = new JSONObject();
        res.put("nowId", n.getLongValue("nowId"));
        res.put("callId", n.getLongValue("callId"));
        res.put("theme", n.getString("theme"));
        return res;
    }

    private synchronized QiyeServer.Reply createNow(QiyeServer.Call call) {
        String theme = call.body.getString("theme");
        JSONArray members = call.body.getJSONArray("members");
        if (theme == null || theme.trim().isEmpty() || members == null || members.isEmpty()) {
            return QiyeServer.Reply.error(BAD_PARAMS);
        }
        long id = nextId++;
        JSONObject n = new JSONObject();
        n.put("nowId", id);
        n.put("owner", call.user.uid);
        n.put("theme", theme.trim());
        n.put("gid", call.body.getLongValue("gid"));
        n.put("gname", call.body.getString("gname"));
        n.put("src", call.body.getIntValue("src"));
        n.put("confid", String.format("%08d", 82000000 + id * 7919 % 1000000));
        n.put("emceepwd", String.format("%04d", id * 4967 % 10000));
        n.put("members", members(members));
        n.put("calls", new JSONArray());
        nows.put(id, n);
        return QiyeServer.Reply.ok(newCall(n));
    }

    private synchronized QiyeServer.Reply recreateNow(QiyeServer.Call call) {
        JSONObject n = nowFor(call);
        return n == null ? QiyeServer.Reply.error(NOT_EXIST) : QiyeServer.Reply.ok(newCall(n));
    }

    /**
     * The meetings now of a team (gid) that the user takes part in, newest first, a page older than
     * lastCreateTime (0: the newest).
     */
    private synchronized QiyeServer.Reply nowList(QiyeServer.Call call) {
        long gid = call.body.getLongValue("gid");
        long before = call.body.getLongValue("lastCreateTime");
        int limit = call.body.getIntValue("limit") > 0 ? call.body.getIntValue("limit") : 20;
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject n : nows.values()) {
            long created = n.getJSONArray("calls").getJSONObject(0).getLongValue("startTime");
            if (n.getLongValue("gid") == gid && takesPart(n, call.user.uid) && (before == 0 || created < before)) {
                JSONObject item = new JSONObject();
                item.put("nowId", n.getLongValue("nowId"));
                item.put("lastCallId", n.getLongValue("callId"));
                item.put("theme", n.getString("theme"));
                item.put("members", n.getJSONArray("members").size());
                item.put("lastCreateTime", created);
                items.add(item);
            }
        }
        items.sort(Comparator.comparingLong((JSONObject i) -> i.getLongValue("lastCreateTime")).reversed());
        JSONObject res = new JSONObject();
        res.put("list", items.subList(0, Math.min(limit, items.size())));
        res.put("hasMore", items.size() > limit ? 1 : 0);
        return QiyeServer.Reply.ok(res);
    }

    private synchronized QiyeServer.Reply nowInfo(QiyeServer.Call call) {
        JSONObject n = nowFor(call);
        if (n == null) {
            return QiyeServer.Reply.error(NOT_EXIST);
        }
        JSONArray calls = n.getJSONArray("calls");
        JSONObject res = created(n);
        for (String key : new String[]{"confid", "emceepwd", "state", "allMute"}) {
            res.put(key, n.get(key));
        }
        res.put("ms", System.currentTimeMillis() - calls.getJSONObject(0).getLongValue("startTime"));
        res.put("memberList", n.getJSONArray("members"));
        res.put("callList", calls);
        res.put("moreCallList", 0);
        return QiyeServer.Reply.ok(res);
    }

    private synchronized QiyeServer.Reply addMembers(QiyeServer.Call call) {
        JSONObject n = nowFor(call);
        if (n == null) {
            return QiyeServer.Reply.error(NOT_EXIST);
        }
        if (n.getIntValue("state") == ENDED) {
            return QiyeServer.Reply.error(NOT_ALLOWED);
        }
        n.getJSONArray("members").addAll(members(call.body.getJSONArray("members")));
        JSONObject res = created(n);
        res.put("memberList", n.getJSONArray("members"));
        return QiyeServer.Reply.ok(res);
    }

    /** Calls a member again (call 1), mutes (voice 1) or restores (voice 2) them, or removes them (kick 1). */
    private synchronized QiyeServer.Reply setMember(QiyeServer.Call call) {
        JSONObject n = nowFor(call);
        if (n == null) {
            return QiyeServer.Reply.error(NOT_EXIST);
        }
        if (n.getIntValue("state") == ENDED) {
            return QiyeServer.Reply.error(NOT_ALLOWED);
        }
        JSONArray members = n.getJSONArray("members");
        for (int i = 0; i < members.size(); i++) {
            JSONObject m = members.getJSONObject(i);
            if (m.getLongValue("memberId") != call.body.getLongValue("memberId")) {
                continue;
            }
            if (call.body.getIntValue("kick") == 1) {
                members.remove(i);
            } else if (call.body.getIntValue("call") == 1) {
                m.put("state", 0);
            } else if (call.body.getIntValue("voice") == 1) {
                m.put("state", 4);
            } else if (call.body.getIntValue("voice") == 2) {
                m.put("state", 1);
            }
            return QiyeServer.Reply.ok(null);
        }
        return QiyeServer.Reply.error(NOT_EXIST);
    }

    private synchronized QiyeServer.Reply endNow(QiyeServer.Call call) {
        JSONObject n = nowFor(call);
        if (n == null) {
            return QiyeServer.Reply.error(NOT_EXIST);
        }
        if (n.getIntValue("state") != ENDED) {
            end(n);
        }
        return QiyeServer.Reply.ok(null);
    }

    private synchronized QiyeServer.Reply allMute(QiyeServer.Call call) {
        JSONObject n = nowFor(call);
        if (n == null) {
            return QiyeServer.Reply.error(NOT_EXIST);
        }
        if (n.getIntValue("state") == ENDED) {
            return QiyeServer.Reply.error(NOT_ALLOWED);
        }
        int mute = call.body.getIntValue("mute") == 1 ? 1 : 0;
        n.put("allMute", mute);
        // the members in the call but the owner (the chair) are muted (4), or the muted ones restored (1)
        for (Object o : n.getJSONArray("members")) {
            JSONObject m = (JSONObject) o;
            if (m.getLongValue("uid") != n.getLongValue("owner") && m.getIntValue("state") == (mute == 1 ? 1 : 4)) {
                m.put("state", mute == 1 ? 4 : 1);
            }
        }
        JSONObject data = new JSONObject();
        data.put("nowId", n.getLongValue("nowId"));
        data.put("action", mute);
        data.put("actionResult", 1);
        data.put("allMute", mute);
        data.put("members", n.getJSONArray("members"));
        tell(n, 7028, data);
        return QiyeServer.Reply.ok(null);
    }

    /** The minutes the user has left: the allowance less the started minutes of the calls they placed. */
    private synchronized long remainingMinutes(long uid) {
        JSONObject conf = server.state.seed.getJSONObject("telemeeting");
        long left = conf == null || !conf.containsKey("minutes") ? 600 : conf.getLongValue("minutes");
        for (JSONObject n : nows.values()) {
            if (n.getLongValue("owner") != uid) {
                continue;
            }
            for (Object c : n.getJSONArray("calls")) {
                JSONObject call = (JSONObject) c;
                long end = call.containsKey("endTime") ? call.getLongValue("endTime") : System.currentTimeMillis();
                left -= (end - call.getLongValue("startTime") + 59_999) / 60_000;
            }
        }
        return Math.max(0, left);
    }

    /** GET /meeting/remaining.html?uid=, /meeting/help.html and /pages/protocol.html: plain pages. */
    private void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String uid = QiyeServer.query(exchange, "uid");
        ServerState.User user = uid == null ? null : server.state.userByUid(uid);
        String title;
        String body;
        if (path.equals(PAGES + "remaining.html") && user != null) {
            title = "Remaining call time";
            body = "<p>" + user.name + " has " + remainingMinutes(user.uid) + " minutes of calls left.</p>";
        } else if (path.equals(PAGES + "help.html")) {
            title = "Help";
            body = "<p>Meet now: choose colleagues and start; the system calls you first, then everyone else. Book a"
                    + " meeting: give it a theme and a time; everyone dials its number and enters the password.</p>";
        } else if (path.equals(AccountHandler.PAGES + "protocol.html")) {
            title = "Phone meeting terms";
            body = "<p>Calls are placed by the phone system to the numbers given; their minutes count against the"
                    + " company's call time.</p>";
        } else {
            QiyeServer.send(exchange, 404, new Headers(), new byte[0]);
            return;
        }
        AccountHandler.sendPage(exchange, title, body);
    }
}
