/*
 * Turns HttpConnection streams into whole response strings. Each request first checks that a
 * network is available, then reads the body with StreamUtil and closes the stream. It always
 * disconnects the shared connection in finally. No network gives DisconnectedException, a null URL
 * gives null, and every other failure becomes EmptyBodyException. cancelRequests disconnects
 * whatever request the single HttpConnection currently holds.
 */
package im.yixin.b.qiye.common.net.http;

import android.content.Context;

import im.yixin.b.qiye.common.exception.DisconnectedException;
import im.yixin.b.qiye.common.exception.EmptyBodyException;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.util.io.StreamUtil;
import im.yixin.qiye.common.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class HttpRequester {

    /**
     * One connection object per requester; a second request on the same requester replaces the
     * connection that cancelRequests would close.
     */
    HttpConnection httpConnection = new HttpConnection();


    public void cancelRequests() {
        Logger.info("canclenetconnect");
        httpConnection.disconnect();
    }

    public String postRequest(URL uri, byte[] data, Context context, HashMap<String, String> header) throws EmptyBodyException, DisconnectedException {
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            throw new DisconnectedException("network disconnet");
        }
        InputStream in = null;
        try {
            in = postStream(uri, data, context, header);
            // HttpConnection returns null only for a null URL, so null here means no request was
            // made.
            if (in == null) {
                return null;
            }
            String entity = StreamUtil.readString(in);
            in.close();
            return entity;
        } catch (Exception e) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                }
            }
            // EmptyBodyException from HttpConnection is wrapped again, so the original error sits
            // one level deeper in the cause chain.
            throw new EmptyBodyException(e);
        } finally {
            // Runs on success, on failure and on the early null return, so the connection never
            // outlives the call.
            cancelRequests();
        }
    }

    public String getRequest(URL uri, Context context) throws EmptyBodyException, DisconnectedException {
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            throw new DisconnectedException("network disconnet");
        }

        InputStream in = null;
        try {
            // The timing covers connecting and reading the status only; reading the body happens
            // after the log line.
            long time = System.currentTimeMillis();
            in = getStream(uri, context);
            Logger.debug("dlget time ==" + (System.currentTimeMillis() - time));

            if (in == null) {
                return null;
            }
            String entity = StreamUtil.readString(in);
            in.close();
            return entity;
        } catch (Exception e) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                }
            }
            throw new EmptyBodyException(e);
        } finally {
            cancelRequests();
        }
    }

    private InputStream getStream(URL uri, Context context) throws EmptyBodyException {
        return httpConnection.openGetStream(uri, context);
    }

    private InputStream postStream(URL uri, byte[] data, Context context, HashMap<String, String> header) throws EmptyBodyException {
        return httpConnection.openPostStream(uri, data, context, header);
    }


}
