/*
 * Sends a form body through OkHttpUtil and returns the response body, or null when no result comes
 * back; an EmptyBodyException is rethrown wrapped in HttpException, so callers handle one checked
 * type.
 */
package im.yixin.b.qiye.common.util.net.http;

import com.squareup.okhttp.Headers;

import java.net.URL;

import im.yixin.b.qiye.common.exception.EmptyBodyException;
import im.yixin.b.qiye.common.exception.HttpException;
import im.yixin.b.qiye.common.net.okhttp.OkHttpUtil;

/**
 * Posts a form to the mail server and returns its answer.
 */
public class MailSender {

    public static String post(URL url, String data, String tag, Headers headers) throws HttpException {
        try {
            OkHttpUtil.HttpResult result = OkHttpUtil.postForResult(url, data, tag, headers);
            return result == null ? null : result.body;
        } catch (EmptyBodyException e) {
            throw new HttpException(e);
        }
    }
}
