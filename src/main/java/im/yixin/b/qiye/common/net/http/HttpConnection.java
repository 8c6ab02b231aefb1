/*
 * Opens a single HTTP GET or POST through HttpURLConnection and returns the response body stream,
 * but only for status 200. It optionally goes through the system HTTP proxy when ProxyHelper
 * allows it. The most recently opened connection is held in a field so disconnect can close it,
 * and each open call overwrites it, so one instance serves one request at a time. Any failure,
 * including a non-200 status, leaves as EmptyBodyException after ProxyHelper has checked it for a
 * refused proxied connection. Callers close the returned stream and then call disconnect.
 */
package im.yixin.b.qiye.common.net.http;

import android.content.Context;

import im.yixin.b.qiye.common.exception.EmptyBodyException;
import im.yixin.qiye.common.util.Logger;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class HttpConnection {
    /**
     * Reset to null by disconnect, so calling disconnect twice or before any request does nothing.
     */
    protected HttpURLConnection connection = null;
    private int connectTimeout = 30000;// 连接超时
    private int readTimeout = 30000;// 查询数据超时

    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    public HttpConnection(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public HttpConnection() {
        this(30000, 30000);
    }

    /**
     * get方式连接,并且返回连接的 InputStream流
     *
     * @return InputStream流,uri 为 null 时返回 null
     * @throws EmptyBodyException 连接失败或返回码不是200
     */
    public InputStream openGetStream(URL uri, Context context) throws EmptyBodyException {
        if (uri == null) {
            return null;
        }
        InputStream is = null;
        try {
            Logger.info("get uri -->  " + uri.toString());
            URLConnection urlConnection = null;
            Proxy proxy = ProxyHelper.getSystemProxy();
            // The proxy is used only when a default proxy host exists, ProxyHelper.shouldUseProxy
            // holds (WAP mobile network on an allowed model), and no earlier refusal has disabled
            // it.
            if (proxy != null && ProxyHelper.shouldUseProxy(context) && !ProxyHelper.isProxyDisabled()) {
                Logger.info("need proxy ");
                urlConnection = uri.openConnection(proxy);
            } else {
                urlConnection = uri.openConnection();
            }

            // The cast holds only for http or https URLs; any other scheme throws
            // ClassCastException, which the catch below wraps.
            connection = (HttpURLConnection) urlConnection;
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            // This sets a JVM-wide property, so it affects every later HttpURLConnection in the
            // process, not just this one.
            System.setProperty("http.keepAlive", "false");
            // getResponseCode implicitly connects and sends the GET. Anything but 200 is rejected,
            // so 204 or 304 also end in EmptyBodyException.
            if (connection.getResponseCode() == 200) {
                is = connection.getInputStream();
                Logger.info("http ok");
                return is;
            } else {
                // Thrown inside the try, so the catch below wraps it once more, and callers see it
                // as the cause.
                throw new EmptyBodyException("httpcode != 200");
            }
        } catch (Exception e) {
            // Passes the failure to ProxyHelper, which disables proxy use only when the message
            // reports ECONNREFUSED while proxy conditions apply.
            ProxyHelper.disableProxyOnRefused(e, context);
            throw new EmptyBodyException(e);
        } finally {
            Logger.info("get connect end");
        }

    }

    /**
     * post方式连接,并且返回连接的 InputStream流
     *
     * @return InputStream流, uri 为 null 时返回 null
     * @throws EmptyBodyException 连接失败或返回码不是200
     */
    public InputStream openPostStream(URL uri, byte[] data, Context context, HashMap<String, String> header) throws EmptyBodyException {
        if (uri == null) {
            return null;
        }
        InputStream is = null;
        try {
            Logger.info("post uri -->  " + uri.toString());
            Logger.debug("post upload -->  " + data);
            URLConnection urlConnection = null;
            Proxy proxy = ProxyHelper.getSystemProxy();
            if (proxy != null && ProxyHelper.shouldUseProxy(context) && !ProxyHelper.isProxyDisabled()) {
                Logger.info("need proxy ");
                urlConnection = uri.openConnection(proxy);
            } else {
                urlConnection = uri.openConnection();
            }

            connection = (HttpURLConnection) urlConnection;
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            // Output, method and request properties must be set before connect();
            // HttpURLConnection rejects them once connected.
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            // A null or empty map adds no headers. Each entry sets (replaces) the property with
            // that key.
            if (header != null && header.size() > 0)
                for (Map.Entry<String, String> item : header.entrySet()) {
                    connection.setRequestProperty(item.getKey(), item.getValue());
                }

            Logger.info("conn.connect ");
            System.setProperty("http.keepAlive", "false");
            connection.setUseCaches(false);
            connection.connect();
            // The body is written after connect(). With null data the POST goes out with no body.
            if (data != null) {
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();
            }

            // Reading the status only after the body is written and closed makes the server's
            // reply refer to the full request.
            if (connection.getResponseCode() == 200) {
                is = connection.getInputStream();
                return is;
            } else {
                throw new EmptyBodyException("httpcode != 200");
            }
        } catch (Exception e) {
            ProxyHelper.disableProxyOnRefused(e, context);
            throw new EmptyBodyException(e);
        } finally {
            Logger.info("post connect end");
        }
    }
}
