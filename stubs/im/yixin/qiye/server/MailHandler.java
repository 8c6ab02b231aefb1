// Part of the stand-in for the app's own server (see QiyeServer, ChatHandler): the user's mail bindings (inline
// mail bind/auth/info/unbind, mail account bind, bound addresses) and, at /mail4app/s on the same host (the
// domain the auth reply hands the app), the mail service: new compose ids, sending (the mail is kept), reply and
// forward drafts, and the list and reading of the mails a user sent or received. A mail sent to a user here
// reaches the app as the IM mail notice (queued for the IM cloud, ImChannel). Mail replies are plain JSON
// {"code":"S_OK"|"FA_...","var":...}.
package im.yixin.qiye.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class MailHandler implements QiyeServer.Part {

    /** The IM account mail notices come from, as the app knows it (its EmailHelper.getUID()). */
    static final String MAIL_ACCOUNT = "4";

    private QiyeServer server;
    /** uid -> mail addresses bound. */
    private final Map<Long, Set<String>> bound = new ConcurrentHashMap<>();
    /** mail session id -> the address it is for. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** compose id -> the address that asked for it. */
    private final Map<String, String> composes = new ConcurrentHashMap<>();
    /** Every mail sent: mid, from, to, subject, content, sentDate. */
    final List<JSONObject> mails = new CopyOnWriteArrayList<>();

    @Override
    public void register(QiyeServer server) {
        this.server = server;
        server.on(412, call -> bind(call, call.body.getString("mail"), "true"));
        server.on(413, call -> unbind(call, call.body.getString("mail"), "true"));
        server.on(414, this::auth);
        server.on(415, call -> boundList(call, "allBind"));
        server.on(451, call -> call.body.getString("activeCode") == null || call.body.getString("activeCode").isEmpty()
                ? QiyeServer.Reply.error(SessionTopHandler.BAD_PARAMS) : bind(call, call.body.getString("email"), null));
        server.on(538, call -> bind(call, call.body.getString("email"), null));
        server.on(539, call -> unbind(call, call.body.getString("email"), null));
        server.on(540, call -> boundList(call, "emails"));
        server.context("/mail4app/", this::mailService);
    }

    private Set<String> of(QiyeServer.Call call) {
        return bound.computeIfAbsent(call.user.uid, k -> ConcurrentHashMap.newKeySet());
    }

    /** Only the user's own company address can be bound. */
    private QiyeServer.Reply bind(QiyeServer.Call call, String mail, Object result) {
        if (mail == null || !mail.trim().equalsIgnoreCase(call.user.email)) {
            return QiyeServer.Reply.error(TeamCheckHandler.NOT_ALLOWED);
        }
        of(call).add(mail.trim().toLowerCase());
        return QiyeServer.Reply.ok(result);
    }

    private QiyeServer.Reply unbind(QiyeServer.Call call, String mail, Object result) {
        return mail != null && of(call).remove(mail.trim().toLowerCase())
                ? QiyeServer.Reply.ok(result) : QiyeServer.Reply.error(SessionTopHandler.NOT_EXIST);
    }

    private QiyeServer.Reply boundList(QiyeServer.Call call, String key) {
        JSONObject res = new JSONObject();
        res.put(key, new ArrayList<>(of(call)));
        return QiyeServer.Reply.ok(res);
    }

    /** A mail session for a bound address; the domain is this host. */
    private QiyeServer.Reply auth(QiyeServer.Call call) {
        String mail = call.body.getString("mail");
        if (mail == null || !of(call).contains(mail.trim().toLowerCase())) {
            return QiyeServer.Reply.error(SessionTopHandler.NOT_EXIST);
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, mail.trim().toLowerCase());
        JSONObject res = new JSONObject();
        res.put("email", mail.trim().toLowerCase());
        res.put("sid", sid);
        res.put("cookie", "Coremail.sid=" + sid);
        res.put("domain", server.baseUrl());
        return QiyeServer.Reply.ok(res);
    }

    private void mailService(HttpExchange exchange) throws IOException {
        String me = sessions.get(String.valueOf(QiyeServer.query(exchange, "sid")));
        String func = String.valueOf(QiyeServer.query(exchange, "func"));
        String form = new String(QiyeServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String xml = form.startsWith("var=") ? URLDecoder.decode(form.substring(4), StandardCharsets.UTF_8) : "";
        JSONObject out = new JSONObject();
        if (me == null) {
            out.put("code", "FA_INVALID_SESSION");
        } else if (func.equals("mbox:compose")) {
            compose(me, xml, out);
        } else if (func.equals("mbox:replyMessage") || func.equals("mbox:forwardMessages")) {
            JSONObject mail = mail(me, first(xml, "<string name=\"id\">(.*?)</string>") != null
                    ? first(xml, "<string name=\"id\">(.*?)</string>")
                    : first(xml, "<array name=\"ids\"><string>(.*?)</string>"));
            if (mail == null) {
                out.put("code", "FA_ID_NOT_FOUND");
            } else {
                JSONObject draft = new JSONObject();
                draft.put("id", newCompose(me));
                // the quote: the app's lead-in (its values as kept, HTML-encoded, like the body); a forward's
                // lead-in carries the mail's body itself, a reply's is put above the body
                String start = first(xml, "<string name=\"quoteTextStart\">(.*?)</string>");
                boolean forward = func.equals("mbox:forwardMessages");
                String content = "\n\n";
                if (start != null) {
                    content += unescape(start) + (forward ? "" : "\n");
                }
                if (start == null || !forward) {
                    content += mail.getString("content");
                }
                draft.put("content", content);
                ok(out, draft);
            }
        } else if (func.equals("mbox:listMessages")) {
            JSONArray mine = new JSONArray();
            for (JSONObject m : mails) {
                if (mail(me, m.getString("mid")) != null) {
                    mine.add(m);
                }
            }
            ok(out, mine);
        } else if (func.equals("mbox:readMessage")) {
            JSONObject mail = mail(me, QiyeServer.query(exchange, "id"));
            if (mail == null) {
                out.put("code", "FA_ID_NOT_FOUND");
            } else {
                ok(out, mail);
            }
        } else {
            out.put("code", "FA_FORBIDDEN");
        }
        QiyeServer.send(exchange, 200, new Headers(), JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void ok(JSONObject out, Object var) {
        out.put("code", "S_OK");
        out.put("var", var);
    }

    private String newCompose(String me) {
        String id = "c" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        composes.put(id, me);
        return id;
    }

    /** A form with attrs sends the compose id's mail; any other asks for a new compose id. */
    private void compose(String me, String xml, JSONObject out) {
        if (!xml.contains("<object name=\"attrs\">")) {
            ok(out, newCompose(me));
            return;
        }
        String id = first(xml, "<string name=\"id\">(.*?)</string>");
        List<String> to = all(first(xml, "<array name=\"to\">(.*?)</array>"));
        if (id == null || !me.equals(composes.remove(id))) {
            out.put("code", "FA_COMPOSE_NOT_FOUND");
        } else if (to.isEmpty()) {
            out.put("code", "FA_NO_RECEIPT");
        } else {
            JSONObject mail = new JSONObject();
            mail.put("mid", id);
            mail.put("from", me);
            mail.put("to", to);
            mail.put("cc", all(first(xml, "<array name=\"cc\">(.*?)</array>")));
            mail.put("subject", unescape(first(xml, "<string name=\"subject\">(.*?)</string>")));
            mail.put("content", unescape(first(xml, "<string name=\"content\">(.*?)</string>")));
            mail.put("sentDate", System.currentTimeMillis());
            mails.add(mail);
            notice(mail);
            // returnInfo: the sent mail's id and time, as an object (the app reads the reply into a bean)
            JSONObject info = new JSONObject();
            info.put("mid", id);
            info.put("sentDate", mail.getLongValue("sentDate"));
            ok(out, info);
        }
    }

    /**
     * A mail notice to each recipient who is a user here: the IM message from the mail session's account ("4")
     * carrying the mail as attachment type 3, which the app keeps in its mail list.
     */
    private void notice(JSONObject mail) {
        JSONObject email = new JSONObject();
        email.put("mid", mail.getString("mid"));
        email.put("from", mail.getString("from"));
        email.put("to", String.join(",", mail.getJSONArray("to").toJavaList(String.class)));
        email.put("subject", mail.getString("subject"));
        email.put("content", mail.getString("content"));
        email.put("sentDate", mail.getLongValue("sentDate"));
        email.put("timetag", mail.getLongValue("sentDate"));
        JSONObject wire = new JSONObject();
        wire.put("type", 3);
        wire.put("data", email);
        List<String> seen = new ArrayList<>();
        for (Object to : mail.getJSONArray("to")) {
            ServerState.User user = server.state.userByName(String.valueOf(to));
            if (user != null && !seen.contains(String.valueOf(user.uid))) {
                seen.add(String.valueOf(user.uid));
                server.state.im.message(user.uid, MAIL_ACCOUNT, wire.toJSONString());
            }
        }
    }

    /** The mail with this id if the address sent or received it. */
    private JSONObject mail(String me, String mid) {
        for (JSONObject m : mails) {
            if (m.getString("mid").equals(mid) && (me.equals(m.getString("from"))
                    || m.getJSONArray("to").contains(me) || m.getJSONArray("cc").contains(me))) {
                return m;
            }
        }
        return null;
    }

    private static String first(String text, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(text == null ? "" : text);
        return m.find() ? m.group(1) : null;
    }

    private static List<String> all(String array) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("<string>(.*?)</string>", Pattern.DOTALL).matcher(array == null ? "" : array);
        while (m.find()) {
            out.add(unescape(m.group(1)).trim().toLowerCase());
        }
        return out;
    }

    private static String unescape(String s) {
        return s == null ? "" : s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }
}
