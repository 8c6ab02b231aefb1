// Part of the stand-in for the app's own server (see QiyeServer): the account commands (valid user, login,
// passwords, SMS and mail codes, bindings, status, company config, versions).
package im.yixin.qiye.server;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.network.http.util.SecretHelper;

import java.util.UUID;

class AccountHandler implements QiyeServer.Part {

    /** Wrong account or password. */
    static final int WRONG_PASSWORD = 302;

    private ServerState state;

    @Override
    public void register(QiyeServer server) {
        state = server.state;
        server.on(100, this::validUser);
        server.on(102, this::login);
    }

    /** A password field of the request: encrypted with the app secret and the request's unique. */
    String password(QiyeServer.Call call, String field) {
        return SecretHelper.decrypt(SecretHelper.calculateKey(state.appSecret(), call.unique), call.body.getString(field));
    }

    private QiyeServer.Reply validUser(QiyeServer.Call call) {
        String account = call.body.getString("account");
        JSONObject res = new JSONObject();
        boolean wellFormed = account != null && account.trim().matches("[^@\\s]+@[^@\\s]+|\\+?\\d{5,}");
        res.put("isValid", wellFormed ? 1 : 0);
        ServerState.User user = state.userByName(account);
        res.put("isKolibri", user == null ? 0 : 1);
        if (user != null) {
            res.put("state", user.state);
            res.put("needActive", 0);
            res.put("accountType", 1);
            res.put("account", user.account);
            res.put("email", user.email);
        }
        return QiyeServer.Reply.ok(res);
    }

    private QiyeServer.Reply login(QiyeServer.Call call) {
        ServerState.User user = state.userByName(call.body.getString("account"));
        if (user == null || user.state != 1 || !user.password.equals(password(call, "password"))) {
            return QiyeServer.Reply.error(WRONG_PASSWORD);
        }
        user.key2 = UUID.randomUUID().toString().replace("-", "");
        user.nimToken = UUID.randomUUID().toString().replace("-", "");
        JSONObject res = new JSONObject();
        res.put("key2", user.key2);
        res.put("uid", user.uid);
        res.put("nimToken", user.nimToken);
        res.put("companyId", state.company().getLongValue("id"));
        res.put("account", user.account);
        res.put("email", user.email);
        return QiyeServer.Reply.ok(res);
    }
}
