// Part of the stand-in for the app's own server (see QiyeServer, ChatHandler): important notices (from the seed's
// "chat" key), feedback (unread count, page address, submit; kept per user; the page at the seed's feedbackPath
// lists the user's own) and the export of one's own info, by mail or by a scanned one-time code from the web page.
package im.yixin.qiye.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class NoticeHandler implements QiyeServer.Part {

    /** The path of the notices' pages (the seed's notice addresses lie under it). */
    static final String NOTICES = "/notice/";

    private QiyeServer server;
    private JSONObject seed;
    /** uid -> feedback sent, with "read" false until the user opens the feedback page. */
    private final Map<Long, List<JSONObject>> feedbacks = new ConcurrentHashMap<>();
    /** Export requests handled: the addresses mailed to (uid:email) and the scanned codes used. */
    final List<String> exportsMailed = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Set<String> usedCodes = ConcurrentHashMap.newKeySet();

    @Override
    public void register(QiyeServer server) {
        this.server = server;
        seed = ChatHandler.seed(server);
        server.on(537, this::notices);
        server.on(558, this::feedbackUnread);
        server.on(559, this::feedbackUrl);
        server.on(560, this::feedback);
        server.on(488, this::exportByMail);
        server.on(489, this::exportByCode);
        server.context(seed.getString("feedbackPath"), this::feedbackPage);
        server.context(NOTICES, this::noticePage);
    }

    /** The notices of the user's company, each at its page on this host; izSender when the user wrote one of them. */
    private QiyeServer.Reply notices(QiyeServer.Call call) {
        JSONArray list = new JSONArray();
        boolean sender = false;
        for (int i = 0; i < seed.getJSONArray("notices").size(); i++) {
            JSONObject notice = seed.getJSONArray("notices").getJSONObject(i).clone();
            notice.put("url", server.baseUrl() + notice.getString("url"));
            list.add(notice);
            sender |= String.valueOf(call.user.uid).equals(notice.getString("creator"));
        }
        JSONObject res = new JSONObject();
        res.put("list", list);
        res.put("izSender", sender);
        return QiyeServer.Reply.ok(res);
    }

    /** GET /notice/<id>: the notice's page (who wrote it, when, and its text). */
    private void noticePage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONArray notices = seed.getJSONArray("notices");
        for (int i = 0; i < notices.size(); i++) {
            JSONObject notice = notices.getJSONObject(i);
            if (path.equals(notice.getString("url"))) {
                String html = "<html><head><title>Notice from " + notice.getString("createName") + "</title></head><body>"
                        + "<h1>Notice from " + notice.getString("createName") + "</h1><p>"
                        + new java.util.Date(notice.getLongValue("createTime")) + "</p><p>"
                        + notice.getString("content") + "</p></body></html>";
                Headers h = new Headers();
                h.add("Content-Type", "text/html; charset=utf-8");
                QiyeServer.send(exchange, 200, h, html.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        QiyeServer.send(exchange, 404, new Headers(), new byte[0]);
    }

    private List<JSONObject> of(QiyeServer.Call call) {
        return feedbacks.computeIfAbsent(call.user.uid, k -> new ArrayList<>());
    }

    private QiyeServer.Reply feedbackUnread(QiyeServer.Call call) {
        int unread = 0;
        List<JSONObject> mine = of(call);
        synchronized (mine) {
            for (JSONObject f : mine) {
                unread += f.getBooleanValue("answered") && !f.getBooleanValue("read") ? 1 : 0;
            }
        }
        JSONObject res = new JSONObject();
        res.put("unread", unread);
        return QiyeServer.Reply.ok(res);
    }

    /** The feedback page on this host; asking for it counts as reading the answers. */
    private QiyeServer.Reply feedbackUrl(QiyeServer.Call call) {
        List<JSONObject> mine = of(call);
        synchronized (mine) {
            for (JSONObject f : mine) {
                f.put("read", true);
            }
        }
        JSONObject res = new JSONObject();
        res.put("url", server.baseUrl() + seed.getString("feedbackPath") + "?uid=" + call.user.uid);
        return QiyeServer.Reply.ok(res);
    }

    private QiyeServer.Reply feedback(QiyeServer.Call call) {
        String content = call.body.getString("feedContent");
        if (content == null || content.trim().isEmpty()) {
            return QiyeServer.Reply.error(SessionTopHandler.BAD_PARAMS);
        }
        JSONObject kept = new JSONObject(call.body);
        kept.put("time", System.currentTimeMillis());
        List<JSONObject> mine = of(call);
        synchronized (mine) {
            mine.add(kept);
        }
        return QiyeServer.Reply.ok(null);
    }

    /** The page of the user's own feedback (uid in the query), newest first. */
    private void feedbackPage(HttpExchange exchange) throws IOException {
        ServerState.User user = server.state.userByUid(QiyeServer.query(exchange, "uid"));
        if (user == null) {
            QiyeServer.send(exchange, QiyeServer.NOT_FOUND, new Headers(), new byte[0]);
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><h1>").append(esc(user.name)).append("</h1><ul>");
        List<JSONObject> mine = feedbackOf(user.uid);
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        synchronized (mine) {
            for (int i = mine.size() - 1; i >= 0; i--) {
                html.append("<li>").append(time.format(new Date(mine.get(i).getLongValue("time")))).append(" ")
                        .append(esc(mine.get(i).getString("feedContent"))).append("</li>");
            }
        }
        html.append("</ul></body></html>");
        Headers headers = new Headers();
        headers.add("Content-Type", "text/html; charset=utf-8");
        QiyeServer.send(exchange, 200, headers, html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The feedback the user has sent, oldest first. */
    List<JSONObject> feedbackOf(long uid) {
        return feedbacks.getOrDefault(uid, new ArrayList<>());
    }

    private QiyeServer.Reply exportByMail(QiyeServer.Call call) {
        String email = call.body.getString("email");
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return QiyeServer.Reply.error(SessionTopHandler.BAD_PARAMS);
        }
        exportsMailed.add(call.user.uid + ":" + email.trim());
        return QiyeServer.Reply.ok(null);
    }

    /** A code from the web page's export QR; each is good once. */
    private QiyeServer.Reply exportByCode(QiyeServer.Call call) {
        String code = call.body.getString("verifyCode");
        if (code == null || code.isEmpty()) {
            return QiyeServer.Reply.error(SessionTopHandler.BAD_PARAMS);
        }
        return usedCodes.add(code) ? QiyeServer.Reply.ok(null) : QiyeServer.Reply.error(TeamCheckHandler.NOT_ALLOWED);
    }
}
