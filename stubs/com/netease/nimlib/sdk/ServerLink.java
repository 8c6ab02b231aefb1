// Local stand-in for the IM SDK (ServerLink): the IM cloud's link to the app's server. When the qiye.server setting
// points the app at its server, the IM host (ServerConfig.getImHost) is that server: the store tells it a team's
// state when the team changes (POST /im/team), takes the IM notices it queued for the account logged in
// (GET /im/notices) and signs out the account's other client the phone kicks (POST /im/kick); all carry the
// account and its IM token. Plain JSON; with no setting there is no link.
package com.netease.nimlib.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.env.ServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

final class ServerLink {

    private ServerLink() {
    }

    /** Tells the server the team's state ({"tid","name","creator","members"}); false when it did not take it. */
    static boolean postTeam(String account, String token, JSONObject team) {
        return call("/im/team", account, token, team.toJSONString().getBytes(StandardCharsets.UTF_8)) != null;
    }

    /** The notices queued for the account, taken off the server; null when there is no link or no answer. */
    static JSONArray notices(String account, String token) {
        String reply = call("/im/notices", account, token, null);
        return reply == null ? null : JSON.parseArray(reply);
    }

    /** Signs the account's other client of this type out at the server; false when it did not. */
    static boolean kick(String account, String token, int clientType) {
        JSONObject body = new JSONObject();
        body.put("clientType", clientType);
        return call("/im/kick", account, token, body.toJSONString().getBytes(StandardCharsets.UTF_8)) != null;
    }

    private static String call(String path, String account, String token, byte[] body) {
        if (ServerConfig.getServerSetting() == null || account == null || token == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(ServerConfig.getImHost() + path).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(5000);
            conn.setRequestProperty("account", account);
            conn.setRequestProperty("token", token);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            if (conn.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString("UTF-8");
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
