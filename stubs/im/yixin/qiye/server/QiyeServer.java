// Stand-in for the app's own server (not part of this repository): a small program on the JDK's HTTP server,
// bound to 127.0.0.1. It speaks the app's protocol through the app's own SecretHelper and DigestHelper:
// POST <base>?c=<cmd> with the headers time/unique/sign/uid/ua/osVersion, the body AES-encrypted with the key
// derived from the app secret (before login) or the user's key2 (after it); the reply {"code","msg","result"}
// goes back encrypted with the same key, signed over time (seconds), the request's unique and the body.
// Its data is seeded from seed.json beside it and kept in memory (ServerState). This class is the one
// dispatch point: each part's handler registers its command numbers here.
//
//   java -cp <classes and fastjson> im.yixin.qiye.server.QiyeServer [port]   (default 8090)
package im.yixin.qiye.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import im.yixin.b.qiye.network.http.util.DigestHelper;
import im.yixin.b.qiye.network.http.util.SecretHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QiyeServer {

    /** One command of the protocol. */
    public interface Command {
        Reply handle(Call call) throws Exception;
    }

    /** A part of the server (account, contacts, ...): registers its commands and any other path. */
    public interface Part {
        void register(QiyeServer server);
    }

    /** A decrypted request: its command, its JSON body and the user its session belongs to (null before login). */
    public static final class Call {
        public final int cmd;
        public final JSONObject body;
        public final ServerState.User user;
        public final String unique;

        Call(int cmd, JSONObject body, ServerState.User user, String unique) {
            this.cmd = cmd;
            this.body = body;
            this.user = user;
            this.unique = unique;
        }
    }

    /** The reply: a code (200 is success, any other the error code the app checks for), a message and a result. */
    public static final class Reply {
        public final int code;
        public final String msg;
        public final Object result;

        private Reply(int code, String msg, Object result) {
            this.code = code;
            this.msg = msg;
            this.result = result;
        }

        public static Reply ok(Object result) {
            return new Reply(200, "", result);
        }

        /** An error with no message, so the app shows its own hint for the code. */
        public static Reply error(int code) {
            return new Reply(code, "", null);
        }

        public static Reply error(int code, Object result) {
            return new Reply(code, "", result);
        }

        /** An error whose message the app reads (the cloud drive's error object). */
        public static Reply errorWithMessage(int code, String msg) {
            return new Reply(code, msg, null);
        }
    }

    /** Answered when the command is unknown to every part. */
    public static final int NOT_FOUND = 404;
    /** Answered (as the HTTP status) when a session is unknown or a sign does not match. */
    public static final int NOT_AUTHORIZED = 403;

    public final ServerState state;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<Integer, Command> commands = new ConcurrentHashMap<>();
    private final Part[] parts;

    public QiyeServer(int port) throws IOException {
        state = ServerState.load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        parts = new Part[]{new AccountHandler(), new ContactsHandler(), new ChatHandler(),
                new WorkHandler(), new FilesHandler(), new FeedsHandler(), new WorkPanelHandler()};
        for (Part part : parts) {
            part.register(this);
        }
    }

    public static void main(String[] args) throws IOException {
        QiyeServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("qiye server: " + server.baseUrl() + " (run the app with -Dqiye.server=" + server.baseUrl() + ")");
    }

    /** Starts a server on the port (0: a free one). */
    public static QiyeServer start(int port) throws IOException {
        QiyeServer server = new QiyeServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The value of the app's qiye.server setting that points it at this server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The running part of this type (for another part, or a test standing in for a phone or a mailbox). */
    public <T extends Part> T part(Class<T> type) {
        for (Part part : parts) {
            if (type.isInstance(part)) {
                return type.cast(part);
            }
        }
        return null;
    }

    /** Registers a command; one number belongs to one part. */
    public void on(int cmd, Command command) {
        if (commands.put(cmd, command) != null) {
            throw new IllegalStateException("command " + cmd + " registered twice");
        }
    }

    /** Registers another path of this host (a service the app reaches at the same setting). */
    public void context(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Headers h = exchange.getRequestHeaders();
            String unique = h.getFirst("unique");
            String uid = h.getFirst("uid") == null ? "0"
                    : new String(Base64.getDecoder().decode(h.getFirst("uid")), StandardCharsets.UTF_8);
            String raw = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            ServerState.User user = "0".equals(uid) ? null : state.userByUid(uid);
            String key = user == null ? state.appSecret() : user.key2;
            if (key == null || unique == null
                    || !DigestHelper.getSign(key, h.getFirst("time"), unique, raw).equals(h.getFirst("sign"))) {
                send(exchange, NOT_AUTHORIZED, new Headers(), new byte[0]);
                return;
            }
            String plain = SecretHelper.decrypt(SecretHelper.calculateKey(key, unique), raw);
            int cmd = Integer.parseInt(query(exchange, "c"));
            Object parsed = plain == null || plain.isEmpty() ? new JSONObject() : JSON.parse(plain);
            // a body that is a JSON array (a list request) comes to the part under "list"
            JSONObject body = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject(Map.of("list", parsed));
            Reply reply = dispatch(new Call(cmd, body, user, unique));

            Map<String, Object> out = new LinkedHashMap<>();
            out.put("code", reply.code);
            out.put("msg", reply.msg);
            out.put("result", reply.result);
            String enc = SecretHelper.encrypt(SecretHelper.calculateKey(key, unique), JSON.toJSONString(out));
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            Headers rh = new Headers();
            rh.add("time", time);
            rh.add("unique", unique);
            rh.add("sign", DigestHelper.getSign(key, time, unique, enc));
            send(exchange, 200, rh, enc.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 400, new Headers(), new byte[0]);
        }
    }

    private Reply dispatch(Call call) {
        Command command = commands.get(call.cmd);
        if (command == null) {
            System.out.println("qiye server: unknown command " + call.cmd);
            return Reply.error(NOT_FOUND);
        }
        try {
            return command.handle(call);
        } catch (Exception e) {
            e.printStackTrace();
            return Reply.error(500);
        }
    }

    /** A query parameter of the request, or null. */
    public static String query(HttpExchange exchange, String name) {
        String q = exchange.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void send(HttpExchange exchange, int status, Headers headers, byte[] body) throws IOException {
        exchange.getResponseHeaders().putAll(headers);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
        exchange.close();
    }
}
