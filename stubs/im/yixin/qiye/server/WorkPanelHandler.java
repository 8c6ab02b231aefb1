// Part of the stand-in for the app's own server (see QiyeServer): the work panel's apps and the web apps. The
// apps come from the seed's "contacts" key; a web app is a small page this server serves under /webapp/<appId>,
// so its address is this server's own. Opening one, the app asks for a ticket (901) and appends it as st; the
// page is shown only for a ticket this server issued for it, and carries the signed parameters its script hands
// to the JS bridge's init, which the app sends back for checking (902): the signature is the app's request sign
// (DigestHelper) over the web app's secret, the timestamp, the nonce and the page's address.
// Also here: app-group settings, push registration, upload records, user collect, e-learning sign, custom forms.
package im.yixin.qiye.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import im.yixin.b.qiye.network.http.util.DigestHelper;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

class WorkPanelHandler implements QiyeServer.Part {

    static final int BAD_REQUEST = ContactsHandler.BAD_REQUEST;
    static final int NOT_FOUND = ContactsHandler.NOT_FOUND;
    /** The path under which the web apps' pages are served. */
    static final String WEB_APPS = "/webapp/";

    private ServerState state;
    private JSONObject seed;
    private String baseUrl;
    /** Ticket to {uid, url}: the tickets this server issued. */
    private final Map<String, JSONObject> tickets = new ConcurrentHashMap<>();
    /** Per uid: the app-group settings it saved (a JSON array text). */
    private final Map<Long, String> appGroups = new ConcurrentHashMap<>();
    /** Per uid: its push clients. */
    private final Map<Long, Set<String>> pushClients = new ConcurrentHashMap<>();
    /** Per uid: the files it uploaded (name, url, size). */
    private final Map<Long, List<JSONObject>> uploads = new ConcurrentHashMap<>();
    /** Per uid: the times its info of a type was collected ({type, time}). */
    private final Map<Long, List<JSONObject>> collects = new ConcurrentHashMap<>();
    /** Per course code: the uids that signed in. */
    private final Map<String, Set<Long>> courseSigns = new ConcurrentHashMap<>();
    /** Custom forms created on the form page: id to {tid, creator}. */
    private final Map<Long, JSONObject> questions = new ConcurrentHashMap<>();
    private final AtomicLong questionIds = new AtomicLong(1000);

    @Override
    public void register(QiyeServer server) {
        state = server.state;
        seed = state.seed.getJSONObject("contacts");
        baseUrl = server.baseUrl();
        server.on(410, this::appList);
        server.on(464, this::appGroupSettings);
        server.on(465, this::saveAppGroupSettings);
        server.on(900, this::webList);
        server.on(901, this::ticket);
        server.on(902, this::validateJs);
        server.on(905, this::specialContactMessage);
        server.on(908, this::pushRegister);
        server.on(909, this::pushUnregister);
        server.on(907, this::uploadRecord);
        server.on(1001, this::userCollect);
        server.on(1002, this::displayUserCollect);
        server.on(980, this::elearningSign);
        server.on(751, this::questionInfo);
        server.on(750, this::deleteQuestion);
        server.context(WEB_APPS, this::page);
    }

    private JSONArray apps() {
        return seed.getJSONArray("apps");
    }

    private JSONObject app(String key, String value) {
        for (int i = 0; i < apps().size(); i++) {
            if (value != null && value.equals(apps().getJSONObject(i).getString(key))) {
                return apps().getJSONObject(i);
            }
        }
        return null;
    }

    /** A web app's address: its page on this server. Native apps keep their local address. */
    private String urlOf(JSONObject app) {
        return app.containsKey("url") ? app.getString("url") : baseUrl + WEB_APPS + app.getString("appId");
    }

    /** 410: the company's apps for the work panel. */
    private QiyeServer.Reply appList(QiyeServer.Call call) {
        if (call.user == null || !String.valueOf(call.user.uid).equals(call.body.getString("userId"))) {
            return QiyeServer.Reply.error(BAD_REQUEST);
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < apps().size(); i++) {
            JSONObject a = apps().getJSONObject(i);
            JSONObject item = new JSONObject();
            item.put("appId", a.getString("appId"));
            item.put("appName", a.getString("appName"));
            item.put("url", urlOf(a));
            item.put("visible", 1);
            item.put("sortNum", a.getString("sortNum"));
            list.add(item);
        }
        JSONObject company = new JSONObject();
        company.put("companyId", String.valueOf(state.company().getLongValue("id")));
        company.put("appList", list);
        JSONObject res = new JSONObject();
        res.put("companys", List.of(company));
        return QiyeServer.Reply.ok(res);
    }

    /** 464: what the user saved (465), else the company's common apps. */
    private QiyeServer.Reply appGroupSettings(QiyeServer.Call call) {
        String saved = call.user == null ? null : appGroups.get(call.user.uid);
        if (saved != null) {
            return QiyeServer.Reply.ok(JSON.parseArray(saved));
        }
        JSONArray list = new JSONArray();
        JSONArray common = seed.getJSONArray("commonApps");
        for (int i = 0; i < common.size(); i++) {
            JSONObject item = new JSONObject();
            item.put("appId", common.getString(i));
            item.put("mySortNum", i);
            item.put("groupType", 1);
            list.add(item);
        }
        return QiyeServer.Reply.ok(list);
    }

    private QiyeServer.Reply saveAppGroupSettings(QiyeServer.Call call) {
        String set = call.body.getString("appGroupSet");
        JSONArray items;
        try {
            items = set == null ? null : JSON.parseArray(set);
        } catch (RuntimeException e) {
            items = null;
        }
        if (call.user == null || items == null) {
            return QiyeServer.Reply.error(BAD_REQUEST);
        }
        for (int i = 0; i < items.size(); i++) {
            if (app("appId", items.getJSONObject(i).getString("appId")) == null) {
                return QiyeServer.Reply.error(NOT_FOUND);
            }
        }
        appGroups.put(call.user.uid, items.toJSONString());
        return QiyeServer.Reply.ok(new JSONObject());
    }

    /** 900: the hosts of the company's own web apps (this server). */
    private QiyeServer.Reply webList(QiyeServer.Call call) {
        JSONObject res = new JSONObject();
        res.put("alist", List.of(URI.create(baseUrl).getAuthority()));
        res.put("blist", List.of());
        return QiyeServer.Reply.ok(res);
    }

    /** 901: a ticket for the signed-in user to open the address (or a team's file, tid). */
    private QiyeServer.Reply ticket(QiyeServer.Call call) {
        String url = call.body.getString("url");
        String tid = call.body.getString("tid");
        if (call.user == null || ((url == null || url.isEmpty()) && (tid == null || tid.isEmpty()))) {
            return QiyeServer.Reply.error(BAD_REQUEST);
        }
        String ticket = UUID.randomUUID().toString().replace("-", "");
        JSONObject issued = new JSONObject();
        issued.put("uid", call.user.uid);
        issued.put("url", url);
        issued.put("tid", tid);
        tickets.put(ticket, issued);
        JSONObject res = new JSONObject();
        res.put("st", ticket);
        res.put("ticket", ticket);
        return QiyeServer.Reply.ok(res);
    }

    /** The page's init signature, as its web app would compute it with its own secret. */
    static String jsSign(String secret, String timestamp, String nonce, String url) {
        return DigestHelper.getSign(secret, timestamp, nonce, url);
    }

    /** 902: 1 when the signature is the web app's own over the page, else 0. */
    private QiyeServer.Reply validateJs(QiyeServer.Call call) {
        JSONObject app = app("appKey", call.body.getString("appKey"));
        String signature = call.body.getString("signature");
        boolean valid = app != null && signature != null && signature.equals(jsSign(app.getString("secret"),
                call.body.getString("timestamp"), call.body.getString("nonce"), call.body.getString("url")));
        return QiyeServer.Reply.ok(valid ? "1" : "0");
    }

    /** 905: the message waiting for the special contact; nothing is queued on this server. */
    private QiyeServer.Reply specialContactMessage(QiyeServer.Call call) {
        if (call.body.getLongValue("uid") <= 0) {
            return QiyeServer.Reply.error(BAD_REQUEST);
        }
        return QiyeServer.Reply.ok(new JSONObject());
    }

    private QiyeServer.Reply pushRegister(QiyeServer.Call call) {
        String client = call.body.getString("client");
        if (call.user == null || client == null || client.isEmpty()) {
            return QiyeServer.Reply.error(BAD_REQUEST);
        }
        pushClients.computeIfAbsent(call.user.uid, k -> ConcurrentHashMap.newKeySet()).add(client);
        return QiyeServer.Reply.ok(new JSONObject());
    }

    private QiyeServer.Reply pushUnregister(QiyeServer.Call call) {
        Set<String> clients = call.user == null ? null : pushClients.get(call.user.uid);
        if (clients != null) {
            // the app sends no client: the device's registrations all go
            if (call.body.getString("client") == null) {
                clients.clear();
            } else {
                clients.remove(call.body.getString("client"));
            }
        }
        return QiyeServer.Reply.ok(new JSONObject());
    }

    private QiyeServer.Reply uploadRecord(QiyeServer.Call call) {
        if (call.user == null || call.body.getString("fileUrl") == null || call.body.getLongValue("fileSizeByte") < 0) {
            return QiyeServer.Reply.error(BAD_REQUEST);
        }
        uploads.computeIfAbsent(call.user.uid, k -> new CopyOnWriteArrayList<>()).add(call.body);
        return QiyeServer.Reply.ok(new JSONObject());
    }

    /** 1001: records that the user's info of a type was collected now. */
    private QiyeServer.Reply userCollect(QiyeServer.Call call) {
        if (call.user == null || !call.body.containsKey("type")) {
            return QiyeServer.Reply.error(BAD_REQUEST);
        }
        JSONObject record = new JSONObject();
        record.put("type", call.body.getIntValue("type"));
        record.put("time", System.currentTimeMillis());
        collects.computeIfAbsent(call.user.uid, k -> new CopyOnWriteArrayList<>()).add(record);
        return QiyeServer.Reply.ok(new JSONObject());
    }

    /** 1002: how often the user's info of the type was collected since timetag. */
    private QiyeServer.Reply displayUserCollect(QiyeServer.Call call) {
        if (call.user == null || !call.body.containsKey("type")) {
            return QiyeServer.Reply.error(BAD_REQUEST);
        }
        int type = call.body.getIntValue("type");
        long since = call.body.getLongValue("timetag");
        int number = 0;
        for (JSONObject r : collects.getOrDefault(call.user.uid, List.of())) {
            if (r.getIntValue("type") == type && r.getLongValue("time") > since) {
                number++;
            }
        }
        JSONObject data = new JSONObject();
        data.put("type", type);
        data.put("time_range", call.body.getIntValue("time_range"));
        data.put("number", number);
        return QiyeServer.Reply.ok(List.of(data));
    }

    /** 980: signs the user in to a scheduled course. */
    private QiyeServer.Reply elearningSign(QiyeServer.Call call) {
        String code = call.body.getString("courseScheduleCode");
        if (call.user == null || code == null || !seed.getJSONArray("courses").contains(code)) {
            return QiyeServer.Reply.error(NOT_FOUND);
        }
        courseSigns.computeIfAbsent(code, k -> ConcurrentHashMap.newKeySet()).add(call.user.uid);
        return QiyeServer.Reply.ok(new JSONObject());
    }

    /** 751: where a team's custom form is created (the form page of this server). */
    private QiyeServer.Reply questionInfo(QiyeServer.Call call) {
        String tid = call.body.getString("tid");
        if (tid == null || tid.isEmpty()) {
            return QiyeServer.Reply.error(BAD_REQUEST);
        }
        JSONObject res = new JSONObject();
        res.put("createPage", baseUrl + WEB_APPS + "question?tid=" + tid);
        res.put("createPageMobile", baseUrl + WEB_APPS + "question?mobile=1&tid=" + tid);
        return QiyeServer.Reply.ok(res);
    }

    /** 750: deletes a custom form its creator made. */
    private QiyeServer.Reply deleteQuestion(QiyeServer.Call call) {
        JSONObject q = questions.get(call.body.getLongValue("questionId"));
        if (q == null || call.user == null || q.getLongValue("creator") != call.user.uid) {
            return QiyeServer.Reply.error(NOT_FOUND);
        }
        questions.remove(call.body.getLongValue("questionId"));
        return QiyeServer.Reply.ok(new JSONObject());
    }

    /**
     * GET /webapp/<appId>?st=<ticket>: the web app's page for the ticket's user, its init parameters signed
     * over the address it was asked at; once the app's bridge is ready, it calls init through window.jsonRPC and
     * shows the user's name that getClientInfo answers. POST /webapp/question?tid=<team>&st=<ticket>: creates a custom form
     * and answers its id.
     */
    private void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject issued = tickets.get(String.valueOf(QiyeServer.query(exchange, "st")));
        String name = path.substring(WEB_APPS.length());
        JSONObject app = app("appId", name);
        if (issued == null || (issued.getString("url") != null
                && !URI.create(issued.getString("url")).getPath().equals(path))) {
            sendHtml(exchange, 401, "<html><head><title>Sign in</title></head><body>Open this page from the app.</body></html>");
            return;
        }
        if ("question".equals(name) && "POST".equals(exchange.getRequestMethod())) {
            long id = questionIds.incrementAndGet();
            JSONObject q = new JSONObject();
            q.put("tid", QiyeServer.query(exchange, "tid"));
            q.put("creator", issued.getLongValue("uid"));
            questions.put(id, q);
            sendHtml(exchange, 200, String.valueOf(id));
            return;
        }
        if (app == null || app.containsKey("url")) {
            sendHtml(exchange, 404, "<html><body>No such app.</body></html>");
            return;
        }
        ServerState.User user = state.userByUid(issued.getString("uid"));
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI();
        JSONObject init = new JSONObject();
        init.put("appKey", app.getString("appKey"));
        init.put("nonce", UUID.randomUUID().toString().replace("-", ""));
        init.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        init.put("signature", jsSign(app.getString("secret"), init.getString("timestamp"), init.getString("nonce"), url));
        sendHtml(exchange, 200, "<html><head><title>" + app.getString("appName") + "</title></head><body>"
                + "<h1>" + app.getString("page") + "</h1><p id=\"who\"></p>"
                + "<script id=\"init\" type=\"application/json\">" + init.toJSONString() + "</script>"
                + "<script>document.addEventListener('jsonRPCReady', function () {"
                + "var who = document.getElementById('who');"
                + "jsonRPC.call('init', JSON.parse(document.getElementById('init').textContent), function (r) {"
                + "if (r.code != 200) { who.textContent = 'This page may not use the app (' + r.code + ')'; return; }"
                + "jsonRPC.call('getClientInfo', {openid: '" + user.uid + "', disableEncrypt: 1}, function (c) {"
                + "who.textContent = c.code == 200 ? c.data.name : 'Unknown user'; });"
                + "});});</script></body></html>");
    }

    private static void sendHtml(HttpExchange exchange, int status, String html) throws IOException {
        Headers h = new Headers();
        h.add("Content-Type", "text/html; charset=utf-8");
        QiyeServer.send(exchange, status, h, html.getBytes(StandardCharsets.UTF_8));
    }
}
