// Part of the stand-in for the app's own server (see QiyeServer, ChatHandler): the checks the app makes before
// it creates a team, hands it to a new owner, adds members or admins (limits from the seed's "chat" key), the
// team QR codes (get, reset: a reset code makes the old one fail) and the signed addresses inside scanned codes:
// joining a team (S-command 10000 at /qr/t) and a one-time web-login code (S-command 10001 at /qr/l), kept as
// scanned until the app confirms or cancels it. The teams themselves live in the IM cloud, which tells this server
// each team's state (ImChannel); a team's name, creator and members are read from there.
package im.yixin.qiye.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import im.yixin.b.qiye.network.http.util.DigestHelper;
import im.yixin.b.qiye.network.http.util.SecretHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class TeamCheckHandler implements QiyeServer.Part {

    /** Operation not allowed (FNHttpResCode 405): a limit is passed, or a login code is used again. */
    static final int NOT_ALLOWED = 405;

    private QiyeServer server;
    private JSONObject seed;
    /** tid -> the code inside its current QR address. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Web-login codes already used. */
    private final Set<String> usedLogins = ConcurrentHashMap.newKeySet();

    @Override
    public void register(QiyeServer server) {
        this.server = server;
        seed = ChatHandler.seed(server);
        server.on(700, call -> limit(call.body.getIntValue("count"), "teamLimit"));
        server.on(701, this::checkOwner);
        server.on(702, call -> team(call.body.getString("tid")) == null ? QiyeServer.Reply.error(SessionTopHandler.NOT_EXIST)
                : limit(team(call.body.getString("tid")).getJSONArray("members").size() + call.body.getIntValue("count"), "teamLimit"));
        server.on(703, call -> team(call.body.getString("tid")) == null ? QiyeServer.Reply.error(SessionTopHandler.NOT_EXIST)
                : limit(call.body.getIntValue("count"), "adminLimit"));
        server.on(704, this::code);
        server.on(705, this::resetCode);
        server.on(706, this::joinByTid);
        server.context("/qr/", this::scanned);
    }

    private QiyeServer.Reply limit(int count, String key) {
        return count <= 0 || count > seed.getIntValue(key) ? QiyeServer.Reply.error(NOT_ALLOWED) : QiyeServer.Reply.ok(null);
    }

    private JSONObject team(String tid) {
        return server.state.im.team(tid);
    }

    private QiyeServer.Reply checkOwner(QiyeServer.Call call) {
        ServerState.User to = server.state.userByUid(call.body.getString("toUserId"));
        return to == null || to.state != 1 ? QiyeServer.Reply.error(SessionTopHandler.NOT_EXIST) : QiyeServer.Reply.ok(null);
    }

    private QiyeServer.Reply code(QiyeServer.Call call) {
        String tid = call.body.getString("tid");
        if (team(tid) == null) {
            return QiyeServer.Reply.error(SessionTopHandler.NOT_EXIST);
        }
        String code = codes.computeIfAbsent(tid, k -> newCode());
        JSONObject res = new JSONObject();
        res.put("codeUrl", server.baseUrl() + "/qr/t?qrcodeType=join&tid=" + tid + "&code=" + code);
        return QiyeServer.Reply.ok(res);
    }

    private QiyeServer.Reply resetCode(QiyeServer.Call call) {
        String tid = call.body.getString("tid");
        if (team(tid) == null) {
            return QiyeServer.Reply.error(SessionTopHandler.NOT_EXIST);
        }
        codes.put(tid, newCode());
        return QiyeServer.Reply.ok(null);
    }

    private static String newCode() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    /** Joining by a team id (the request's uid field holds the tid). */
    private QiyeServer.Reply joinByTid(QiyeServer.Call call) {
        String tid = call.body.getString("uid");
        return joinInfo(tid, codes.get(tid), codes.get(tid), call.user);
    }

    /** The team's info for a joiner, 450 (with the info) when already in it, 1404 for an unknown or reset code. */
    private QiyeServer.Reply joinInfo(String tid, String code, String current, ServerState.User user) {
        JSONObject team = team(tid);
        if (team == null || code == null || !code.equals(current)) {
            return QiyeServer.Reply.error(SessionTopHandler.NOT_EXIST);
        }
        JSONObject res = new JSONObject();
        res.put("tid", tid);
        res.put("userId", team.getString("creator"));
        res.put("tname", team.getString("name"));
        res.put("size", team.getJSONArray("members").size());
        boolean member = team.getJSONArray("members").contains(String.valueOf(user.uid));
        return member ? QiyeServer.Reply.error(450, res) : QiyeServer.Reply.ok(res);
    }

    /** A signed address from a scanned code: checks the app's URL signature, answers encrypted for its unique. */
    private void scanned(HttpExchange exchange) throws IOException {
        String uidParam = QiyeServer.query(exchange, "uid");
        String account = uidParam == null ? null
                : new String(Base64.getDecoder().decode(uidParam), StandardCharsets.UTF_8);
        ServerState.User user = server.state.userByUid(account);
        String unique = QiyeServer.query(exchange, "unique");
        if (user == null || user.key2 == null || unique == null || !DigestHelper.getURLSign(user.key2,
                QiyeServer.query(exchange, "timestamp"), uidParam).equals(QiyeServer.query(exchange, "signature"))) {
            QiyeServer.send(exchange, QiyeServer.NOT_AUTHORIZED, new Headers(), new byte[0]);
            return;
        }
        QiyeServer.Reply reply;
        if (exchange.getRequestURI().getPath().equals("/qr/t")) {
            String tid = QiyeServer.query(exchange, "tid");
            reply = joinInfo(tid, QiyeServer.query(exchange, "code"), codes.get(tid), user);
        } else {
            String uuid = QiyeServer.query(exchange, "uuid");
            reply = uuid == null || !usedLogins.add(uuid) ? QiyeServer.Reply.error(NOT_ALLOWED) : QiyeServer.Reply.ok(null);
            if (reply.code == 200) {
                server.state.webLoginScans.put(user.uid, String.valueOf(QiyeServer.query(exchange, "qrcodeType")));
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", reply.code);
        out.put("msg", reply.msg);
        out.put("result", reply.result);
        String enc = SecretHelper.encrypt(SecretHelper.calculateKey(user.key2, unique), JSON.toJSONString(out));
        byte[] body = Base64.getUrlEncoder().encode(Base64.getDecoder().decode(enc));
        QiyeServer.send(exchange, 200, new Headers(), body);
    }
}
