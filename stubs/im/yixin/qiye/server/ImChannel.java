// Part of the stand-in for the app's own server (see QiyeServer, ChatHandler): what this server and the IM cloud
// stand-in tell each other, over the IM host address the app points at this server (ServerConfig.getImHost).
// The IM cloud posts a team's state to /im/team whenever the team changes ({"tid","name","creator","members"};
// no members: the team is gone), and takes from /im/notices the IM notices this server queued for the account
// logged in there: a custom message ({"type":"message","from","attach"}) or a push, a custom notification
// ({"type":"notification","from","content"}), or the account's other clients now logged in ({"type":"clients",
// "clients": their client types}); a push or a client list reaches only the login session it was sent in, a
// message waits for the account's next login. At /im/kick ({"clientType"}) the IM cloud signs the account's other
// client of that type out (a confirmed web login, AccountHandler). All carry the account and its IM token (handed
// out at login) as the headers "account" and "token"; plain JSON.
package im.yixin.qiye.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImChannel implements QiyeServer.Part {

    /** The IM account this server's pushes come from. */
    public static final String SERVER_ACCOUNT = "server";

    private QiyeServer server;
    /** tid -> the team as the IM cloud last told it. */
    private final Map<String, JSONObject> teams = new ConcurrentHashMap<>();
    /** uid -> the IM notices waiting for that account, oldest first. */
    private final Map<Long, List<JSONObject>> notices = new ConcurrentHashMap<>();

    @Override
    public void register(QiyeServer server) {
        this.server = server;
        server.context("/im/", this::serve);
    }

    /** The team with this id ("members": the accounts in it), or null. */
    public JSONObject team(String tid) {
        return tid == null ? null : teams.get(tid);
    }

    /** Queues a custom message from the account from to the user, its attachment in its text form. */
    public void message(long uid, String from, String attach) {
        JSONObject n = new JSONObject();
        n.put("type", "message");
        n.put("from", from);
        n.put("attach", attach);
        queue(uid, n);
    }

    /** Queues a push (a custom notification whose content the app's push parser reads) for the user's session. */
    public void push(long uid, String from, JSONObject content) {
        JSONObject n = new JSONObject();
        n.put("type", "notification");
        n.put("from", from);
        n.put("content", content.toJSONString());
        queueForSession(uid, n);
    }

    /** Tells the user's session the account's other clients now logged in: their client types. */
    public void clients(long uid, int... clientTypes) {
        JSONObject n = new JSONObject();
        n.put("type", "clients");
        n.put("clients", clientTypes);
        queueForSession(uid, n);
    }

    private void queueForSession(long uid, JSONObject notice) {
        ServerState.User user = server.state.userByUid(String.valueOf(uid));
        if (user == null || user.nimToken == null) {
            return;
        }
        notice.put("session", user.nimToken);
        queue(uid, notice);
    }

    private void queue(long uid, JSONObject notice) {
        List<JSONObject> list = notices.computeIfAbsent(uid, k -> new ArrayList<>());
        synchronized (list) {
            list.add(notice);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String account = exchange.getRequestHeaders().getFirst("account");
        ServerState.User user = account == null ? null : server.state.userByUid(account);
        if (user == null || user.nimToken == null || !user.nimToken.equals(exchange.getRequestHeaders().getFirst("token"))) {
            QiyeServer.send(exchange, QiyeServer.NOT_AUTHORIZED, new Headers(), new byte[0]);
            return;
        }
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        if (path.equals("/im/team") && exchange.getRequestMethod().equals("POST")) {
            JSONObject team = JSON.parseObject(new String(QiyeServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String tid = team == null ? null : team.getString("tid");
            if (tid == null) {
                QiyeServer.send(exchange, 400, new Headers(), new byte[0]);
                return;
            }
            if (team.getJSONArray("members") == null || team.getJSONArray("members").isEmpty()) {
                teams.remove(tid);
            } else {
                teams.put(tid, team);
            }
            reply = new byte[0];
        } else if (path.equals("/im/kick") && exchange.getRequestMethod().equals("POST")) {
            JSONObject kick = JSON.parseObject(new String(QiyeServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            if (kick == null || !server.part(AccountHandler.class).signOutWebLogin(user.uid, kick.getIntValue("clientType"))) {
                QiyeServer.send(exchange, QiyeServer.NOT_FOUND, new Headers(), new byte[0]);
                return;
            }
            reply = new byte[0];
        } else if (path.equals("/im/notices")) {
            List<JSONObject> list = notices.getOrDefault(user.uid, new ArrayList<>());
            List<JSONObject> taken;
            synchronized (list) {
                taken = new ArrayList<>();
                for (JSONObject n : list) {
                    if (n.get("session") == null || n.remove("session").equals(user.nimToken)) {
                        taken.add(n);
                    }
                }
                list.clear();
            }
            reply = JSON.toJSONString(taken).getBytes(StandardCharsets.UTF_8);
        } else {
            QiyeServer.send(exchange, QiyeServer.NOT_FOUND, new Headers(), new byte[0]);
            return;
        }
        Headers headers = new Headers();
        headers.add("Content-Type", "application/json; charset=utf-8");
        QiyeServer.send(exchange, 200, headers, reply);
    }
}
