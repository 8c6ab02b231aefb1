// Part of the stand-in for the app's own server (see QiyeServer): the contacts part's commands. Users and
// departments come from the seed (ServerState); a user's contact row and guid are its uid, one department each.
// Remark names and frequent contacts are kept per signed-in user; the visible range and the senior list come
// from the seed's "contacts" key. Everything seeded counts as changed when the server started (the timetag).
package im.yixin.qiye.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

class ContactsHandler implements QiyeServer.Part {

    /** A parameter is missing or wrong (a company that is not this one). */
    static final int BAD_REQUEST = 400;
    /** No such user. */
    static final int NOT_FOUND = 404;

    private ServerState state;
    private JSONObject seed;
    /** When the seeded directory was (for the app) last changed. */
    private long directoryTime;
    /** Hands out increasing update times, so a list asked for "after t" never misses a change. */
    private final AtomicLong clock = new AtomicLong();
    /** Per signed-in uid: guid to {remark, updateTime}. */
    private final Map<Long, Map<String, JSONObject>> remarks = new ConcurrentHashMap<>();
    /** Per signed-in uid: guid to {guid, state, updateTime}; state 1 frequent, 2 not. */
    private final Map<Long, Map<String, JSONObject>> frequent = new ConcurrentHashMap<>();

    @Override
    public void register(QiyeServer server) {
        state = server.state;
        seed = state.seed.getJSONObject("contacts");
        directoryTime = System.currentTimeMillis();
        clock.set(directoryTime);
        server.on(443, this::userList);
        server.on(442, this::userInfo);
        server.on(449, this::batchUserInfo);
        server.on(444, this::departments);
        server.on(445, this::childrenOfDepartment);
        server.on(446, this::search);
        server.on(447, this::setRemark);
        server.on(448, this::remarkList);
        server.on(440, this::setFrequent);
        server.on(441, this::frequentList);
        server.on(466, this::seniors);
        server.on(450, this::visiblePermission);
        server.on(461, this::desktopOnline);
    }

    private long tick() {
        return clock.updateAndGet(t -> Math.max(t + 1, System.currentTimeMillis()));
    }

    private List<ServerState.User> activeUsers() {
        List<ServerState.User> list = new ArrayList<>();
        for (ServerState.User u : state.users) {
            if (u.state == 1) {
                list.add(u);
            }
        }
        return list;
    }

    private ServerState.User user(String uidOrGuid) {
        return uidOrGuid == null ? null : state.userByUid(uidOrGuid.trim());
    }

    /** The phone on the user's card: the one they set in My information, else their mobile. */
    static String phone(ServerState.User u) {
        return u.phone != null ? u.phone : u.mobile;
    }

    /** A user's row in a department, in the short form the contact lists read (ContactResInfo). */
    private JSONObject contactRow(ServerState.User u) {
        JSONObject c = new JSONObject();
        c.put("c", String.valueOf(u.uid));
        c.put("d", String.valueOf(u.departmentId));
        c.put("u", String.valueOf(u.uid));
        c.put("s", u.state);
        c.put("n", u.name);
        c.put("e", u.email);
        c.put("b", u.mobile);
        c.put("a", "86");
        c.put("g", String.valueOf(u.uid));
        c.put("v", u.mobileVisible);
        c.put("m", u.mobileVisible == 1 ? phone(u) : "");
        c.put("pos", u.title);
        c.put("i", u.icon);
        c.put("o", state.users.indexOf(u));
        c.put("sex", u.gender);
        return c;
    }

    private boolean otherCompany(QiyeServer.Call call) {
        return !String.valueOf(state.company().getLongValue("id")).equals(call.body.getString("companyId"));
    }

    /** 443: the colleagues changed after the request's timetag (all of them on a first sync). */
    private QiyeServer.Reply userList(QiyeServer.Call call) {
        if (otherCompany(call)) {
            return QiyeServer.Reply.error(BAD_REQUEST);
        }
        long since = call.body.getLongValue("timetag");
        JSONArray cl = new JSONArray();
        JSONArray ul = new JSONArray();
        long timetag = directoryTime;
        for (ServerState.User u : state.users) {
            long changed = Math.max(directoryTime, u.updateTime);
            timetag = Math.max(timetag, changed);
            if (changed > since) {
                cl.add(contactRow(u));
                JSONObject user = new JSONObject();
                user.put("i", String.valueOf(u.uid));
                user.put("s", u.state);
                user.put("u", 0);
                ul.add(user);
            }
        }
        JSONObject res = new JSONObject();
        res.put("timetag", timetag);
        res.put("cl", cl);
        res.put("ul", ul);
        return QiyeServer.Reply.ok(res);
    }

    /** 442: one user's card (the user, the contact detail, the department rows). */
    private QiyeServer.Reply userInfo(QiyeServer.Call call) {
        String uid = call.body.getString("uid");
        ServerState.User u = user(uid == null || uid.isEmpty() ? call.body.getString("contactId") : uid);
        if (u == null) {
            return QiyeServer.Reply.error(NOT_FOUND);
        }
        JSONObject user = new JSONObject();
        user.put("userId", String.valueOf(u.uid));
        user.put("guid", String.valueOf(u.uid));
        user.put("name", u.name);
        user.put("position", u.title);
        user.put("icon", u.icon);
        user.put("mobile", u.mobileVisible == 1 || u == call.user ? phone(u) : "");
        user.put("sex", u.gender);
        user.put("userType", 0);
        user.put("bits", u.email == null ? 0 : 1);
        JSONObject detail = new JSONObject();
        detail.put("email", u.email);
        detail.put("bindMobile", u.mobile);
        detail.put("countryCode", "86");
        detail.put("isMobileBind", u.mobile == null ? 0 : 1);
        detail.put("isEmailBind", u.email == null ? 0 : 1);
        detail.put("isMobileVisible", u.mobileVisible);
        JSONObject res = new JSONObject();
        res.put("user", user);
        res.put("contactDetail", detail);
        JSONArray cl = new JSONArray();
        cl.add(contactRow(u));
        res.put("cl", cl);
        return QiyeServer.Reply.ok(res);
    }

    /** 449: the users asked for, as the app's Contact; unknown ids are left out. */
    private QiyeServer.Reply batchUserInfo(QiyeServer.Call call) {
        JSONArray ids = call.body.getJSONArray("userIds");
        if (ids == null) {
            return QiyeServer.Reply.error(BAD_REQUEST);
        }
        JSONArray contacts = new JSONArray();
        for (int i = 0; i < ids.size(); i++) {
            ServerState.User u = user(ids.getString(i));
            if (u == null) {
                continue;
            }
            JSONObject c = new JSONObject();
            c.put("userId", String.valueOf(u.uid));
            c.put("contactId", String.valueOf(u.uid));
            c.put("guid", String.valueOf(u.uid));
            c.put("name", u.name);
            c.put("email", u.email);
            c.put("position", u.title);
            c.put("mobile", u.mobileVisible == 1 ? phone(u) : "");
            c.put("bindMobile", u.mobile);
            c.put("countryCode", "86");
            c.put("isMobileVisible", u.mobileVisible);
            c.put("departmentId", String.valueOf(u.departmentId));
            c.put("state", u.state);
            c.put("sex", u.gender);
            contacts.add(c);
        }
        JSONObject res = new JSONObject();
        res.put("contacts", contacts);
        return QiyeServer.Reply.ok(res);
    }

    private JSONObject departmentOf(String id) {
        for (int i = 0; i < state.departments().size(); i++) {
            JSONObject d = state.departments().getJSONObject(i);
            if (d.getString("id").equals(id)) {
                return d;
            }
        }
        return null;
    }

    /** Whether department id lies under (or is) ancestor. */
    private boolean within(String id, String ancestor) {
        for (JSONObject d = departmentOf(id); d != null; d = departmentOf(d.getString("parentId"))) {
            if (d.getString("id").equals(ancestor)) {
                return true;
            }
        }
        return false;
    }

    /** A seeded department as the app's Department: depth from the root, users counted over its subtree. */
    private JSONObject departmentBean(JSONObject d, int sort) {
        String id = d.getString("id");
        int depth = 0;
        for (JSONObject p = d; p != null; p = departmentOf(p.getString("parentId"))) {
            depth++;
        }
        int users = 0;
        for (ServerState.User u : activeUsers()) {
            if (within(String.valueOf(u.departmentId), id)) {
                users++;
            }
        }
        JSONObject dep = new JSONObject();
        dep.put("deptId", id);
        dep.put("parentId", d.getString("parentId"));
        dep.put("name", d.getString("name"));
        dep.put("depth", depth);
        dep.put("sort", sort);
        dep.put("state", 1);
        dep.put("timetag", directoryTime);
        dep.put("userNum", users);
        dep.put("visible", 1);
        return dep;
    }

    /** 444: the department tree, unless the app has it since the timetag. */
    private QiyeServer.Reply departments(QiyeServer.Call call) {
        if (otherCompany(call)) {
            return QiyeServer.Reply.error(BAD_REQUEST);
        }
        JSONArray deps = new JSONArray();
        if (call.body.getLongValue("timetag") < directoryTime) {
            for (int i = 0; i < state.departments().size(); i++) {
                deps.add(departmentBean(state.departments().getJSONObject(i), i));
            }
        }
        JSONObject res = new JSONObject();
        res.put("timetag", directoryTime);
        res.put("deps", deps);
        return QiyeServer.Reply.ok(res);
    }

    /** 445: a department's sub-departments and its own members. */
    private QiyeServer.Reply childrenOfDepartment(QiyeServer.Call call) {
        String node = call.body.getString("nodeId");
        if (node == null || (!"0".equals(node) && departmentOf(node) == null)) {
            return QiyeServer.Reply.error(NOT_FOUND);
        }
        JSONArray deps = new JSONArray();
        for (int i = 0; i < state.departments().size(); i++) {
            JSONObject d = state.departments().getJSONObject(i);
            if (node.equals(d.getString("parentId"))) {
                deps.add(departmentBean(d, i));
            }
        }
        JSONArray cl = new JSONArray();
        for (ServerState.User u : activeUsers()) {
            if (node.equals(String.valueOf(u.departmentId))) {
                cl.add(contactRow(u));
            }
        }
        JSONObject res = new JSONObject();
        res.put("deps", deps);
        res.put("cl", cl);
        return QiyeServer.Reply.ok(res);
    }

    /** 446: colleagues whose name, email or mobile holds the keyword (case-insensitive). */
    private QiyeServer.Reply search(QiyeServer.Call call) {
        String keyword = call.body.getString("keyword");
        if (keyword == null || keyword.trim().isEmpty()) {
            return QiyeServer.Reply.error(BAD_REQUEST);
        }
        String k = keyword.trim().toLowerCase();
        JSONArray list = new JSONArray();
        for (ServerState.User u : activeUsers()) {
            if (contains(u.name, k) || contains(u.email, k) || contains(u.mobile, k)) {
                JSONObject row = contactRow(u);
                row.keySet().retainAll(List.of("c", "d", "u", "s", "n", "e", "i", "g"));
                list.add(row);
            }
        }
        JSONObject res = new JSONObject();
        res.put("list", list);
        return QiyeServer.Reply.ok(res);
    }

    private static boolean contains(String field, String lowerKeyword) {
        return field != null && field.toLowerCase().contains(lowerKeyword);
    }

    /** 447: the caller's remark name for a colleague ("" clears it). */
    private QiyeServer.Reply setRemark(QiyeServer.Call call) {
        String guid = call.body.getString("guid");
        if (call.user == null || user(guid) == null) {
            return QiyeServer.Reply.error(NOT_FOUND);
        }
        JSONObject item = new JSONObject();
        item.put("guid", guid);
        String remark = call.body.getString("remark");
        item.put("remark", remark == null ? "" : remark.trim());
        item.put("updateTime", tick());
        remarks.computeIfAbsent(call.user.uid, k -> new ConcurrentHashMap<>()).put(guid, item);
        return QiyeServer.Reply.ok(item);
    }

    /** 448: the caller's remark names changed after lastUpdateTime. */
    private QiyeServer.Reply remarkList(QiyeServer.Call call) {
        return QiyeServer.Reply.ok(changedSince(remarks, call));
    }

    private JSONObject changedSince(Map<Long, Map<String, JSONObject>> perUser, QiyeServer.Call call) {
        long since = call.body.getLongValue("lastUpdateTime");
        JSONArray items = new JSONArray();
        if (call.user != null) {
            for (JSONObject item : perUser.getOrDefault(call.user.uid, Map.of()).values()) {
                if (item.getLongValue("updateTime") > since) {
                    items.add(item);
                }
            }
        }
        JSONObject res = new JSONObject();
        res.put("items", items);
        return res;
    }

    /** 440: marks colleagues (comma-separated guids) frequent (state 1) or not (2); answers the changed items. */
    private QiyeServer.Reply setFrequent(QiyeServer.Call call) {
        String guids = call.body.getString("guids");
        int to = call.body.getIntValue("state");
        if (call.user == null || guids == null || (to != 1 && to != 2)) {
            return QiyeServer.Reply.error(BAD_REQUEST);
        }
        List<String> special = seed.getJSONArray("specialGuids").toJavaList(String.class);
        List<JSONObject> changed = new ArrayList<>();
        for (String guid : guids.split(",")) {
            String g = guid.trim();
            if (user(g) == null && !special.contains(g)) {
                return QiyeServer.Reply.error(NOT_FOUND);
            }
            JSONObject item = new JSONObject();
            item.put("guid", g);
            item.put("state", to);
            item.put("updateTime", tick());
            changed.add(item);
        }
        Map<String, JSONObject> mine = frequent.computeIfAbsent(call.user.uid, k -> new ConcurrentHashMap<>());
        for (JSONObject item : changed) {
            mine.put(item.getString("guid"), item);
        }
        JSONObject res = new JSONObject();
        res.put("items", changed);
        return QiyeServer.Reply.ok(res);
    }

    /** 441: the caller's frequent-contact changes after lastUpdateTime. */
    private QiyeServer.Reply frequentList(QiyeServer.Call call) {
        return QiyeServer.Reply.ok(changedSince(frequent, call));
    }

    /** 466: the seniors, whose numbers others may not see. */
    private QiyeServer.Reply seniors(QiyeServer.Call call) {
        JSONArray users = new JSONArray();
        for (Object uid : seed.getJSONArray("seniors")) {
            if (user(String.valueOf(uid)) != null) {
                JSONObject m = new JSONObject();
                m.put("guid", Long.parseLong(String.valueOf(uid)));
                users.add(m);
            }
        }
        JSONObject res = new JSONObject();
        res.put("users", users);
        return QiyeServer.Reply.ok(res);
    }

    /** 450: the visible range (departments hidden from everyone), unless the app has it since lastUpdateTime. */
    private QiyeServer.Reply visiblePermission(QiyeServer.Call call) {
        JSONObject res = new JSONObject();
        res.put("lastUpdateTime", directoryTime);
        if (call.body.getLongValue("lastUpdateTime") < directoryTime) {
            res.put("h", seed.getJSONArray("hiddenDepartments"));
            res.put("vctype", 0);
        }
        return QiyeServer.Reply.ok(res);
    }

    /** 461: which of the asked users are signed in on a desktop client; this server serves no desktop client. */
    private QiyeServer.Reply desktopOnline(QiyeServer.Call call) {
        if (otherCompany(call) || call.body.getJSONArray("uids") == null) {
            return QiyeServer.Reply.error(BAD_REQUEST);
        }
        return QiyeServer.Reply.ok(new JSONArray());
    }
}
