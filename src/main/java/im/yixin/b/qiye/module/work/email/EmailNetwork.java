/*
 * Sends a mail through the web mail "mbox:compose" function in two steps. initSend issues a GET
 * with the cached cookie and sid, reads the compose id from the "var" field of the JSON reply and
 * hands it to send. send then POSTs to the same function, on a new thread, a form-encoded XML
 * document built by getBody. Both requests go asynchronously through the shared OkHttpUtil client.
 */
package im.yixin.b.qiye.module.work.email;

import android.text.Html;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.common.net.okhttp.OkHttpUtil;
import im.yixin.b.qiye.network.http.res.InlineEmailAuthResInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EmailNetwork {
    public static void initSend(final InlineEmailAuthResInfo info) {
        Headers.Builder builder = new Headers.Builder();
        builder.add("Cookie", info.getCookie());
        builder.add("Accept", "text/javascript");

        StringBuilder url = new StringBuilder();
        // Math.random adds a changing r parameter to each compose request URL.
        url.append(info.getDomain()).append("/mail4app/s?sid=").append(info.getSid())
                .append("&func=mbox:compose")
                .append("&r=").append(Math.random());

        Request request = new Request.Builder().url(url.toString())
                .headers(builder.build())
                .tag(android.R.attr.tag).build();

        // Runs on OkHttp's callback thread. Any parse error or missing body is caught and printed,
        // and send is then not called; a network failure does nothing.
        OkHttpUtil.CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    String res = response.body().string();
                    JSONObject jsonObject = JSONObject.parseObject(res);
                    // The compose id is the "var" string of the reply; if the field is missing,
                    // null is passed on to send and getBody.
                    String id = jsonObject.getString("var");
                    send(info, id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {

            }
        });
    }

    public static void send(final InlineEmailAuthResInfo info, final String id) {
        // Exceptions while building or queuing the request are logged rather than thrown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestBody requestBody = RequestBody.create(MediaType.parse("charset=UTF-8"), getBody(id));
                    Headers.Builder builder = new Headers.Builder();
                    builder.add("Cookie", info.getCookie());
                    builder.add("Accept", "text/javascript");
                    // Declares a URL-encoded form body, matching the "var=" form that getBody
                    // produces.
                    builder.add("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

                    StringBuilder url = new StringBuilder();
                    url.append(info.getDomain()).append("/mail4app/s?sid=").append(info.getSid())
                            .append("&func=mbox:compose");

                    Request request = new Request.Builder().url(url.toString())
                            .post(requestBody)
                            .headers(builder.build())
                            .tag(android.R.attr.tag).build();

                    OkHttpUtil.CLIENT.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onResponse(Response response) throws IOException {
                            String res = response.body().string();
                            JSONObject jsonObject2 = JSONObject.parseObject(res);
                            String code = jsonObject2.getString("code");
                        }

                        @Override
                        public void onFailure(Request request, IOException e) {
                            request.body().toString();
                            // Network failures are only logged.
                            Logger.error("send email failed: " + e.getMessage());
                        }

                    });
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Builds the XML compose document. It holds the id from initSend, a sender account, one
     * HTML-escaped recipient, empty cc and bcc arrays, a subject and plain-text content, flags for
     * read receipts, saving a sent copy and HTML, returnInfo true and action "deliver". The
     * document is then URL-encoded as UTF-8 behind "var=".
     */
    private static String getBody(String id) {
        StringBuilder var = new StringBuilder();
        var.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><object>\n");
        var.append("<string name=\"id\">").append(id).append("</string>");
        var.append("<object name=\"attrs\">");
        var.append("<string name=\"account\">").append("sender@mail.example").append("</string>");
        var.append("<array name=\"to\">");
        var.append("<string>").append(Html.escapeHtml("recipient@mail.example")).append("</string>");
        //to
        var.append("</array>");
        var.append("<array name=\"cc\">");
        //cc
        var.append("</array>");
        var.append("<array name=\"bcc\">");
        //bcc
        var.append("</array>");
        var.append("<string name=\"subject\">").append("subject").append("</string>");
        var.append("<string name=\"content\">").append("ddddddddddddddddddd").append("</string>");
        var.append("<boolean name=\"showOneRcpt\">").append("false").append("</boolean>");
        var.append("<boolean name=\"requestReadReceipt\">").append("false").append("</boolean>");
        var.append("<boolean name=\"saveSentCopy\">").append("true").append("</boolean>");
        var.append("<boolean name=\"isHtml\">").append("false").append("</boolean>");
        var.append("</object>");
        var.append("<boolean name=\"returnInfo\">").append("true").append("</boolean>");
        var.append("<string name=\"action\">").append("deliver").append("</string>");
        var.append("</object>");
        JSONObject object = new JSONObject();
        object.put("var", var.toString());

        try {
            // Java always supports UTF-8, so the null return below is not reached in practice.
            String body = "var=" + URLEncoder.encode(var.toString(), "utf-8");
            return body;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
