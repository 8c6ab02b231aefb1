/*
 * Uploads a batch by posting its JSON text over HTTP to one process-wide server address, and
 * reports success only for a 2xx reply.
 */
package com.netease.mobidroid;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts event batches to the address set by setServerUrl. With no address set nothing is sent
 * and the events stay in the store on the device.
 */
public class DefaultClient implements DAClient {
    /**
     * Static and volatile, so every instance uses the same address and a thread that sends sees
     * the latest one set.
     */
    private static volatile String serverUrl;

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    @Override
    public boolean send(String json) {
        // Read once into a local so a concurrent setServerUrl cannot change the address mid-call;
        // an empty address or null text returns false and the events stay stored.
        String url = serverUrl;
        if (TextUtils.isEmpty(url) || json == null) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.close();
            int code = connection.getResponseCode();
            // E.g. 200 or 204 counts as taken; 304 or 500 counts as refused.
            return code >= 200 && code < 300;
        } catch (IOException e) {
            return false;
        } finally {
            // Runs on success, refusal and IOException alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
