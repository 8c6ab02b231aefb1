// Part of the stand-in for the app's own server (see QiyeServer): the account commands (valid user, login,
// passwords, SMS and mail codes, bindings, status, company config, versions). A code is generated per address
// (mail, or country code and mobile) and purpose, kept until it is used, and printed on the console, where it
// stands in for the phone or the mailbox. Under /pages/ it serves the plain pages the login and settings screens
// link to.
package im.yixin.qiye.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import im.yixin.b.qiye.network.http.util.SecretHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountHandler implements QiyeServer.Part {

    /** Wrong account or password. */
    static final int WRONG_PASSWORD = 302;
    /** Missing or malformed parameters. */
    static final int BAD_REQUEST = 301;
    /** A wrong, used or never sent code. */
    static final int WRONG_CODE = 401;
    /** No session for a command that needs one (the app logs out). */
    static final int NO_SESSION = 403;
    /** No such account. */
    static final int NOT_FOUND = 404;
    /** The account was deleted. */
    static final int DELETED = 420;
    /** The account exists already, or the address belongs to another account. */
    static final int EXISTS = 421;

    private ServerState state;
    private final SecureRandom random = new SecureRandom();
    /** Codes sent, by address and purpose. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Busy status by uid: {status, endTime}. */
    private final Map<Long, JSONObject> statuses = new ConcurrentHashMap<>();
    /** The web sessions a user confirmed on the phone, by uid: the QR code's type. */
    private final Map<Long, String> webLogins = new ConcurrentHashMap<>();

    @Override
    public void register(QiyeServer server) {
        state = server.state;
        server.on(100, this::validUser);
        server.on(101, this::createUser);
        server.on(102, this::login);
        server.on(103, this::sendCode);
        server.on(104, this::validCode);
        server.on(105, this::validPassword);
        server.on(106, this::findPassword);
        server.on(107, this::bizLogin);
        server.on(108, this::activeState);
        server.on(109, this::sendCode);
        server.on(112, this::checkUpdate);
        server.on(113, this::validCode);
        server.on(114, this::bindAccount);
        server.on(400, this::sendCode);
        server.on(402, this::updateUserInfo);
        server.on(403, this::updatePassword);
        server.on(404, this::setBusy);
        server.on(405, this::userStatus);
        server.on(406, this::validPassword);
        server.on(407, this::cancelWebLogin);
        server.on(408, this::confirmWebLogin);
        server.on(417, this::updateMobile);
        server.on(418, this::mobileVisible);
        server.on(419, this::sendCode);
        server.on(452, this::sendCode);
        server.on(455, this::removeMobile);
        server.on(456, this::inviteActive);
        server.on(487, this::protocolVersion);
        server.on(501, this::companyConfig);
        server.on(600, this::checkUpdate);
        server.context(PAGES, this::page);
    }

    /** The path of the plain pages the login screens and settings link to (terms, privacy, help, password). */
    static final String PAGES = "/pages/";

    /** A password field of the request: encrypted with the app secret and the request's unique. */
    String password(QiyeServer.Call call, String field) {
        return SecretHelper.decrypt(SecretHelper.calculateKey(state.appSecret(), call.unique), call.body.getString(field));
    }

    /** The code last sent to this address (mail, or "countryCode-mobile") for this purpose, or null. */
    public String code(String address, int purpose) {
        return codes.get(address(address) + "/" + purpose);
    }

    /** The address a code is kept under: a mail in lower case, a mobile with its country code (86 if none). */
    static String address(String account) {
        String a = account == null ? "" : account.trim();
        if (a.contains("@")) {
            return a.toLowerCase();
        }
        return a.matches("\\d+-\\d+") ? a : "86-" + a;
    }

    private static String address(String countryCode, String mobile) {
        return (countryCode == null || countryCode.isEmpty() ? "86" : countryCode) + "-" + mobile;
    }

    /** The user with this account, mail or mobile (a mainland mobile with or without "86-"), or null. */
    private ServerState.User find(String account) {
        ServerState.User user = state.userByName(account);
        if (user == null && account != null && account.startsWith("86-")) {
            user = state.userByName(account.substring(3));
        }
        return user;
    }

    private boolean checkCode(String address, int purpose, String code) {
        return code != null && code.equals(codes.get(address(address) + "/" + purpose));
    }

    private static boolean passwordFormat(String password) {
        return password != null && password.length() >= 8 && password.length() <= 16;
    }

    /** A new session: key2 and the IM token, and the reply the app stores at login. */
    private JSONObject session(ServerState.User user) {
        user.key2 = UUID.randomUUID().toString().replace("-", "");
        user.nimToken = UUID.randomUUID().toString().replace("-", "");
        String web = webLogins.get(user.uid);
        if (web != null) {
            state.im.clients(user.uid, clientType(web));
        }
        JSONObject res = new JSONObject();
        res.put("key2", user.key2);
        res.put("uid", user.uid);
        res.put("nimToken", user.nimToken);
        res.put("companyId", state.company().getLongValue("id"));
        res.put("account", user.account);
        res.put("email", user.email);
        return res;
    }

    private void changed(ServerState.User user) {
        user.updateTime = System.currentTimeMillis();
    }

    private QiyeServer.Reply validUser(QiyeServer.Call call) {
        String account = call.body.getString("account");
        JSONObject res = new JSONObject();
        boolean wellFormed = account != null && account.trim().matches("[^@\\s]+@[^@\\s]+|\\+?[\\d-]{5,}");
        res.put("isValid", wellFormed ? 1 : 0);
        ServerState.User user = find(account);
        res.put("isKolibri", user == null ? 0 : 1);
        if (user != null) {
            res.put("state", user.state);
            // an account not yet active signs in with a code first
            res.put("thirdParty", user.state == 0 ? 1 : user.thirdParty);
            res.put("needActive", 0);
            res.put("accountType", account.contains("@") ? 1 : 2);
            res.put("account", account.trim());
            res.put("email", user.email);
            JSONObject authUser = new JSONObject();
            authUser.put("name", user.name);
            authUser.put("isEdit", 1);
            res.put("user", authUser);
        }
        return QiyeServer.Reply.ok(res);
    }

    private QiyeServer.Reply login(QiyeServer.Call call) {
        ServerState.User user = find(call.body.getString("account"));
        if (user == null || user.state != 1 || !user.password.equals(password(call, "password"))) {
            return QiyeServer.Reply.error(WRONG_PASSWORD);
        }
        return QiyeServer.Reply.ok(session(user));
    }

    /** Activates an invited account: with the activation code sent to it, or its business password. */
    private QiyeServer.Reply createUser(QiyeServer.Call call) {
        String account = call.body.getString("account");
        ServerState.User user = find(account);
        String password = password(call, "password");
        String activeCode = call.body.getString("activeCode");
        if (user == null) {
            return QiyeServer.Reply.error(NOT_FOUND);
        } else if (user.state == 2) {
            return QiyeServer.Reply.error(DELETED);
        } else if (user.state == 1) {
            return QiyeServer.Reply.error(EXISTS);
        } else if (activeCode != null ? !checkCode(account, 0, activeCode) : !user.password.equals(password)) {
            return QiyeServer.Reply.error(activeCode != null ? WRONG_CODE : WRONG_PASSWORD);
        } else if (!passwordFormat(password)) {
            return QiyeServer.Reply.error(BAD_REQUEST);
        }
        codes.remove(address(account) + "/0");
        String name = call.body.getString("name");
        if (name != null && !name.trim().isEmpty()) {
            user.name = name.trim();
        }
        if (call.body.getInteger("isMobileVisible") != null) {
            user.mobileVisible = call.body.getIntValue("isMobileVisible");
        }
        user.password = password;
        user.state = 1;
        changed(user);
        return QiyeServer.Reply.ok(session(user));
    }

    /**
     * Mail codes (103, 452: email and type) and SMS codes (109, 419: countryCode, mobile and type; 400 either).
     * Before login the address must be an account's; after it, it must belong to no other account.
     */
    private QiyeServer.Reply sendCode(QiyeServer.Call call) {
        String mobile = call.body.getString("mobile");
        String email = call.body.getString("email");
        String address = mobile != null && !mobile.isEmpty() ? address(call.body.getString("countryCode"), mobile)
                : email != null && !email.isEmpty() ? address(email) : null;
        if (address == null) {
            return QiyeServer.Reply.error(BAD_REQUEST);
        }
        ServerState.User owner = find(address);
        if (call.cmd >= 400) {
            if (call.user == null) {
                return QiyeServer.Reply.error(NO_SESSION);
            } else if (owner != null && owner != call.user) {
                return QiyeServer.Reply.error(EXISTS);
            }
        } else if (owner == null) {
            return QiyeServer.Reply.error(NOT_FOUND);
        } else if (owner.state == 2) {
            return QiyeServer.Reply.error(DELETED);
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(address + "/" + call.body.getIntValue("type"), code);
        System.out.println("qiye server: code for " + address + ": " + code);
        return QiyeServer.Reply.ok(new JSONObject());
    }

    /** 104 (email, type, activeCode) and 113 (countryCode, mobile, msgType as the purpose, code). */
    private QiyeServer.Reply validCode(QiyeServer.Call call) {
        boolean ok = call.cmd == 104
                ? checkCode(call.body.getString("email"), call.body.getIntValue("type"), call.body.getString("activeCode"))
                : checkCode(address(call.body.getString("countryCode"), call.body.getString("mobile")),
                call.body.getIntValue("msgType"), call.body.getString("code"));
        return ok ? QiyeServer.Reply.ok(new JSONObject()) : QiyeServer.Reply.error(WRONG_CODE);
    }

    /** Type "1": the account's own password (105, and 406 in settings); otherwise a new one's format. */
    private QiyeServer.Reply validPassword(QiyeServer.Call call) {
        String password = password(call, "password");
        if (call.cmd == 406 && call.user == null) {
            return QiyeServer.Reply.error(NO_SESSION);
        }
        if ("1".equals(call.body.getString("passwordType"))) {
            ServerState.User user = call.user != null ? call.user : find(call.body.getString("account"));
            if (user == null || !user.password.equals(password)) {
                return QiyeServer.Reply.error(WRONG_PASSWORD);
            }
        } else if (!passwordFormat(password)) {
            return QiyeServer.Reply.error(BAD_REQUEST);
        }
        return QiyeServer.Reply.ok(new JSONObject());
    }

    /** A new password with the find-password code sent to the account's mail or mobile. */
    private QiyeServer.Reply findPassword(QiyeServer.Call call) {
        String account = call.body.getString("account");
        ServerState.User user = find(account);
        String password = password(call, "password");
        if (user == null) {
            return QiyeServer.Reply.error(NOT_FOUND);
        } else if (!checkCode(account, 1, call.body.getString("activeCode"))) {
            return QiyeServer.Reply.error(WRONG_CODE);
        } else if (!passwordFormat(password)) {
            return QiyeServer.Reply.error(BAD_REQUEST);
        }
        codes.remove(address(account) + "/1");
        user.password = password;
        changed(user);
        return QiyeServer.Reply.ok(new JSONObject());
    }

    /** The business system's check of an invited account's password; the account is activated by 101. */
    private QiyeServer.Reply bizLogin(QiyeServer.Call call) {
        ServerState.User user = find(call.body.getString("email"));
        if (user == null || user.state == 2 || !user.password.equals(password(call, "password"))) {
            return QiyeServer.Reply.error(WRONG_PASSWORD);
        }
        JSONObject res = new JSONObject();
        res.put("name", user.name);
        res.put("isEdit", 1);
        return QiyeServer.Reply.ok(res);
    }

    private QiyeServer.Reply activeState(QiyeServer.Call call) {
        ServerState.User user = find(call.body.getString("email"));
        if (user == null) {
            return QiyeServer.Reply.error(NOT_FOUND);
        }
        JSONObject res = new JSONObject();
        res.put("state", user.state);
        return QiyeServer.Reply.ok(res);
    }

    /** An account that needs binding sets its password with the code sent to its mail or mobile (purpose 2). */
    private QiyeServer.Reply bindAccount(QiyeServer.Call call) {
        String account = call.body.getString("account");
        ServerState.User user = find(account);
        String password = password(call, "password");
        if (user == null) {
            return QiyeServer.Reply.error(NOT_FOUND);
        } else if (user.state == 2) {
            return QiyeServer.Reply.error(DELETED);
        } else if (!checkCode(account, 2, call.body.getString("validCode"))) {
            return QiyeServer.Reply.error(WRONG_CODE);
        } else if (!passwordFormat(password)) {
            return QiyeServer.Reply.error(BAD_REQUEST);
        }
        codes.remove(address(account) + "/2");
        user.password = password;
        user.state = 1;
        changed(user);
        return QiyeServer.Reply.ok(session(user));
    }

    /** The app's build number against the release in the seed (versions.app). */
    private QiyeServer.Reply checkUpdate(QiyeServer.Call call) {
        JSONObject release = state.seed.getJSONObject("versions").getJSONObject("app");
        JSONObject res = new JSONObject();
        boolean newer = release.getLongValue("versionCode") > call.body.getLongValue("versionCode");
        res.put("existUpdate", newer ? 1 : 0);
        if (newer) {
            res.putAll(release);
            res.put("versionCode", release.getString("versionCode"));
        }
        return QiyeServer.Reply.ok(res);
    }

    private QiyeServer.Reply updateUserInfo(QiyeServer.Call call) {
        ServerState.User user = call.user;
        if (user == null) {
            return QiyeServer.Reply.error(NO_SESSION);
        }
        JSONObject b = call.body;
        if (b.containsKey("name") && b.getString("name").trim().isEmpty()
                || b.containsKey("mobile") && !b.getString("mobile").matches("\\+?[\\d-]*")) {
            return QiyeServer.Reply.error(BAD_REQUEST);
        }
        if (b.containsKey("name")) {
            user.name = b.getString("name").trim();
        }
        if (b.containsKey("position")) {
            user.title = b.getString("position");
        }
        if (b.containsKey("mobile")) {
            user.phone = b.getString("mobile");
        }
        if (b.containsKey("signature")) {
            user.signature = b.getString("signature");
        }
        if (b.containsKey("icon")) {
            user.icon = b.getString("icon");
        }
        if (b.containsKey("sex")) {
            user.gender = b.getIntValue("sex");
        }
        if (b.getString("extName") != null) {
            user.ext.put(b.getString("extName"), b.getString("extValue") == null ? "" : b.getString("extValue"));
        }
        changed(user);
        return QiyeServer.Reply.ok(new JSONObject());
    }

    /** The old password, then the new one; the session gets a new key2, which the reply hands out. */
    private QiyeServer.Reply updatePassword(QiyeServer.Call call) {
        ServerState.User user = call.user;
        if (user == null) {
            return QiyeServer.Reply.error(NO_SESSION);
        }
        String newPassword = password(call, "newPw");
        if (!user.password.equals(password(call, "oldPw"))) {
            return QiyeServer.Reply.error(WRONG_PASSWORD);
        } else if (!passwordFormat(newPassword)) {
            return QiyeServer.Reply.error(BAD_REQUEST);
        }
        user.password = newPassword;
        user.key2 = UUID.randomUUID().toString().replace("-", "");
        changed(user);
        JSONObject res = new JSONObject();
        res.put("key2", user.key2);
        return QiyeServer.Reply.ok(res);
    }

    /** A user's busy status; one whose end time passed is 0 again. */
    private JSONObject status(long uid) {
        JSONObject value = statuses.get(uid);
        long endTime = value == null ? 0 : value.getLongValue("endTime");
        if (value == null || endTime > 0 && endTime < System.currentTimeMillis()) {
            value = new JSONObject();
            value.put("status", 0);
            value.put("endTime", 0);
        }
        JSONObject res = new JSONObject();
        res.put("uid", String.valueOf(uid));
        res.put("type", 1);
        res.put("value", value);
        return res;
    }

    private QiyeServer.Reply setBusy(QiyeServer.Call call) {
        if (call.user == null) {
            return QiyeServer.Reply.error(NO_SESSION);
        }
        JSONObject value = new JSONObject();
        value.put("status", call.body.getIntValue("state"));
        value.put("endTime", call.body.getLongValue("endTime"));
        statuses.put(call.user.uid, value);
        return QiyeServer.Reply.ok(status(call.user.uid));
    }

    private QiyeServer.Reply userStatus(QiyeServer.Call call) {
        JSONArray res = new JSONArray();
        JSONArray uids = call.body.getJSONArray("uids");
        for (int i = 0; uids != null && i < uids.size(); i++) {
            ServerState.User user = state.userByUid(uids.getString(i));
            if (user != null) {
                res.add(status(user.uid));
            }
        }
        return QiyeServer.Reply.ok(res);
    }

    /** The phone confirms the web client's login (the QR code it scanned); the web client is then signed in. */
    private QiyeServer.Reply confirmWebLogin(QiyeServer.Call call) {
        if (call.user == null) {
            return QiyeServer.Reply.error(NO_SESSION);
        }
        // the code this user scanned, of the type confirmed; a confirm with none is refused
        String scanned = state.webLoginScans.remove(call.user.uid);
        if (scanned == null || !scanned.equals(call.body.getString("qrcodeType"))) {
            return QiyeServer.Reply.error(TeamCheckHandler.NOT_ALLOWED);
        }
        webLogins.put(call.user.uid, scanned);
        // the web client is now the account's other client: the IM cloud tells the phone's session
        state.im.clients(call.user.uid, clientType(scanned));
        System.out.println("qiye server: web login confirmed for " + call.user.account);
        return QiyeServer.Reply.ok(new JSONObject());
    }

    /** The IM client type of a web login by its code's type: a PC 4, a Mac 64, the web ("login", "mlogin") 16. */
    static int clientType(String qrcodeType) {
        return "pclogin".equals(qrcodeType) ? 4 : "maclogin".equals(qrcodeType) ? 64 : 16;
    }

    /** Signs out the user's web login of this client type (kicked from the phone, over the IM cloud). */
    boolean signOutWebLogin(long uid, int clientType) {
        String type = webLogins.get(uid);
        return type != null && clientType(type) == clientType && webLogins.remove(uid, type);
    }

    private QiyeServer.Reply cancelWebLogin(QiyeServer.Call call) {
        if (call.user == null) {
            return QiyeServer.Reply.error(NO_SESSION);
        }
        state.webLoginScans.remove(call.user.uid);
        return QiyeServer.Reply.ok(new JSONObject());
    }

    /** Binds the mobile the code was sent to (purpose 2); a mainland number is kept without its country code. */
    private QiyeServer.Reply updateMobile(QiyeServer.Call call) {
        if (call.user == null) {
            return QiyeServer.Reply.error(NO_SESSION);
        }
        String countryCode = call.body.getString("countryCode");
        String mobile = call.body.getString("mobile");
        String address = address(countryCode, mobile);
        ServerState.User owner = find(address);
        if (!checkCode(address, 2, call.body.getString("validCode"))) {
            return QiyeServer.Reply.error(WRONG_CODE);
        } else if (owner != null && owner != call.user) {
            return QiyeServer.Reply.error(EXISTS);
        }
        codes.remove(address + "/2");
        call.user.mobile = address.startsWith("86-") ? mobile : address;
        call.user.mobileVisible = call.body.getIntValue("isMobileVisible");
        changed(call.user);
        return QiyeServer.Reply.ok(new JSONObject());
    }

    private QiyeServer.Reply mobileVisible(QiyeServer.Call call) {
        if (call.user == null) {
            return QiyeServer.Reply.error(NO_SESSION);
        }
        call.user.mobileVisible = call.body.getIntValue("isVisible") == 1 ? 1 : 0;
        changed(call.user);
        return QiyeServer.Reply.ok(new JSONObject());
    }

    private QiyeServer.Reply removeMobile(QiyeServer.Call call) {
        if (call.user == null) {
            return QiyeServer.Reply.error(NO_SESSION);
        } else if (call.user.mobile == null || call.user.mobile.isEmpty()) {
            return QiyeServer.Reply.error(NOT_FOUND);
        }
        call.user.mobile = null;
        changed(call.user);
        return QiyeServer.Reply.ok(new JSONObject());
    }

    /** Invites a colleague who has not activated the account yet (the invitation goes to the console). */
    private QiyeServer.Reply inviteActive(QiyeServer.Call call) {
        String guid = call.body.getString("guid");
        ServerState.User user = state.userByUid(guid) != null ? state.userByUid(guid) : find(guid);
        if (call.user == null) {
            return QiyeServer.Reply.error(NO_SESSION);
        } else if (user == null || user.state == 2) {
            return QiyeServer.Reply.error(NOT_FOUND);
        } else if (user.state == 1) {
            return QiyeServer.Reply.error(EXISTS);
        }
        System.out.println("qiye server: invitation for " + user.account + " from " + call.user.account);
        return QiyeServer.Reply.ok(new JSONObject());
    }

    /** The terms in the seed (versions.protocol) when they are newer than the version the app accepted. */
    private QiyeServer.Reply protocolVersion(QiyeServer.Call call) {
        JSONObject protocol = state.seed.getJSONObject("versions").getJSONObject("protocol");
        boolean newer = protocol.getIntValue("version") > call.body.getIntValue("version");
        return QiyeServer.Reply.ok(newer ? protocol : new JSONObject());
    }

    private QiyeServer.Reply companyConfig(QiyeServer.Call call) {
        if (!String.valueOf(state.company().getLongValue("id")).equals(call.body.getString("companyId"))) {
            return QiyeServer.Reply.error(NOT_FOUND);
        }
        // the reply always lists the card fields, none if the company configured none
        JSONObject res = new JSONObject(state.company().getJSONObject("config"));
        res.putIfAbsent("fields", new JSONArray());
        return QiyeServer.Reply.ok(res);
    }

    /**
     * GET /pages/...: the terms (the seed's protocol text), the privacy policy, its summary, the third-party list and
     * sign-in help pages, and the find and change password pages of the ?account= given.
     */
    private void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String account = QiyeServer.query(exchange, "account");
        String title;
        String body;
        if (path.equals(PAGES + "m/protocol.html")) {
            title = "Terms of use";
            body = state.seed.getJSONObject("versions").getJSONObject("protocol").getString("content");
        } else if (path.equals(PAGES + "privacy.html")) {
            title = "Privacy policy";
            body = "<p>" + state.company().getString("name") + " keeps your account, contacts and messages to run the app.</p>";
        } else if (path.equals(PAGES + "privacy-abstract.html")) {
            title = "Privacy policy summary";
            body = "<p>" + state.company().getString("name") + " keeps your account, contacts and messages to run the app"
                    + " and gives them to no third party; the privacy settings export them for you.</p>";
        } else if (path.equals(PAGES + "sdk.html")) {
            title = "Information shared with third parties";
            body = "<p>Crash reports go to the crash reporting service, pushes pass the phone's push service and map"
                    + " searches the map service. None of them gets your contacts or messages.</p>";
        } else if (path.equals(PAGES + "m/guide.html")) {
            title = "How to sign in";
            body = "<p>Sign in with the mail address or mobile number your company registered.</p>";
        } else if ((path.equals(PAGES + "m/findPass.html") || path.equals(PAGES + "m/modifyPass.html")) && find(account) != null) {
            title = path.endsWith("findPass.html") ? "Find password" : "Change password";
            body = "<p>" + find(account).account + "</p>";
        } else {
            QiyeServer.send(exchange, 404, new Headers(), new byte[0]);
            return;
        }
        sendPage(exchange, title, body);
    }

    /** Answers with a plain page: its title as a heading over the body. */
    static void sendPage(HttpExchange exchange, String title, String body) throws IOException {
        Headers h = new Headers();
        h.add("Content-Type", "text/html; charset=utf-8");
        String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
        QiyeServer.send(exchange, 200, h, html.getBytes(StandardCharsets.UTF_8));
    }
}
