// Part of the stand-in for the app's own server (see QiyeServer): its data, seeded from seed.json beside it and
// kept in memory while it runs. The seed holds the app (key, secret), the company and its config, a small
// department tree, the users and the work-panel apps; each part keeps its own state beside this.
package im.yixin.qiye.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerState {

    /** A user of the company. key2 and nimToken are handed out at login. */
    public static class User {
        public long uid;
        public String account;
        public String name;
        public String mobile;
        public String email;
        public String password;
        public long departmentId;
        public String title;
        /** 0 invited (not yet active), 1 active, 2 deleted. */
        public int state = 1;
        /** How the account signs in with its company: 2 a business account (its company mail in the app), else 0. */
        public int thirdParty;
        public int gender;
        /** Profile fields the user edits: signature, avatar address, the card's phone, extra card fields. */
        public String signature;
        public String icon;
        public String phone;
        public final Map<String, String> ext = new ConcurrentHashMap<>();
        /** 1: others may see the mobile number. */
        public int mobileVisible = 1;
        public volatile String key2;
        public volatile String nimToken;
        /** Last change of this user's info, in milliseconds. */
        public volatile long updateTime;
    }

    /** The whole seed, for the parts' own data (company, departments, apps, ...). */
    public final JSONObject seed;
    public final List<User> users = new CopyOnWriteArrayList<>();
    /** What this server and the IM cloud tell each other (teams, queued IM notices); the chat part registers it. */
    public final ImChannel im = new ImChannel();
    /** uid -> the qrcodeType of the web-login code the user scanned and has not confirmed or cancelled yet. */
    public final Map<Long, String> webLoginScans = new ConcurrentHashMap<>();

    private ServerState(JSONObject seed) {
        this.seed = seed;
        users.addAll(seed.getJSONArray("users").toJavaList(User.class));
    }

    static ServerState load() throws IOException {
        try (InputStream in = ServerState.class.getResourceAsStream("seed.json")) {
            return new ServerState(JSON.parseObject(new String(QiyeServer.readAll(in), StandardCharsets.UTF_8)));
        }
    }

    public String appSecret() {
        return seed.getJSONObject("app").getString("secret");
    }

    public JSONObject company() {
        return seed.getJSONObject("company");
    }

    public JSONArray departments() {
        return seed.getJSONArray("departments");
    }

    public User userByUid(String uid) {
        for (User u : users) {
            if (String.valueOf(u.uid).equals(uid)) {
                return u;
            }
        }
        return null;
    }

    /** The user whose account, email or mobile is the given name (case-insensitive), or null. */
    public User userByName(String name) {
        if (name == null) {
            return null;
        }
        String n = name.trim();
        for (User u : users) {
            if (n.equalsIgnoreCase(u.account) || n.equalsIgnoreCase(u.email) || n.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }
}
