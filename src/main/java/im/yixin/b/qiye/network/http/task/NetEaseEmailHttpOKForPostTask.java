/*
 * Posts a request through OkHttpUtil for its trans, which builds both the body and the OkHttp
 * headers, with the call identified by the trans key. A 200 or 202 reply with a non-empty body is
 * parsed by the trans. Any other status becomes the error code itself, and an empty request or
 * response body becomes -1. Request exceptions map to -101, -102 or -106, with a socket timeout
 * cause turned into -107. Results go to HttpTaskManager through submit, with no signature check or
 * server-time handling.
 */
package im.yixin.b.qiye.network.http.task;

import android.text.TextUtils;

import com.squareup.okhttp.Headers;

import im.yixin.b.qiye.common.exception.DisconnectedException;
import im.yixin.b.qiye.common.exception.EmptyBodyException;
import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.common.net.okhttp.OkHttpUtil;
import im.yixin.b.qiye.network.http.trans.base.NetEaseEmailHttpTrans;

import java.net.SocketTimeoutException;
import java.net.URL;

public class NetEaseEmailHttpOKForPostTask extends HttpTask {

    public NetEaseEmailHttpOKForPostTask(NetEaseEmailHttpTrans trans) {
        super(trans);
    }

    @Override
    public void doRun() {

        if (getIsCancel()) {
            return;
        }

        // The constructor only accepts this trans type, so the cast holds for the object passed
        // in.
        NetEaseEmailHttpTrans trans = (NetEaseEmailHttpTrans) this.trans;
        URL url = trans.getURL();
        if (url == null) {
            setError(-100);
            submit();
        } else {

            if (getIsCancel()) {
                return;
            }
            try {
                //获取需要发送的单次请求数据
                String m = trans.buildRequstBody();
                if (!TextUtils.isEmpty(m)) {
                    OkHttpUtil.HttpResult res = dlPost(url, m, trans.getKey(), trans.buildHeader());
                    String requestBody = res.body;
                    // Both 200 and 202 count as success; for example, a 202 with a body is parsed
                    // like a 200, while a 204 becomes error 204.
                    if (res.code == 200 || res.code == 202) {

                    } else {
                        setError(res.code);
                        submit();
                        return;
                    }
                    // Checked after the reply, so a cancel during the call skips parsing.
                    if (getIsCancel()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(requestBody)) {
                        trans.buildResposeBody(requestBody);
                    } else {
                        setError(-1);
                        submit();
                    }
                } else {
                    setError(-1);
                    submit();
                }
            } catch (EmptyBodyException e) {
                Logger.info("HttpsOKForPostTask::ConnetHostException：：" + e.getMessage());
                e.printStackTrace();
                setError(-101);
                // Runs after -101 is set, so a SocketTimeoutException cause ends with -107.
                if(e.getCause() instanceof SocketTimeoutException) {
                    setError(-107);
                }
            } catch (HttpDataException e) {
                Logger.info("HttpsOKForPostTask::NetDatasFormatException：：" + e.getMessage());
                e.printStackTrace();
                setError(-102);
            } catch (DisconnectedException e) {
                Logger.info("HttpsOKForPostTask::CommonException：：" + e.getMessage());
                setError(-106);
            } finally {
                // Runs on every path inside the try. The manager dispatches only while the key is
                // still registered.
                submit();
                cancelConnection();
            }
        }
    }


    @Override
    public void cancel() {
        setIsCancel(true);
        cancelConnection();
    }

    /**
     * Cancels by trans key through OkHttpUtil, the same key passed to postForResult.
     */
    private void cancelConnection() {
        OkHttpUtil.cancelCall(trans.getKey());
    }

    private OkHttpUtil.HttpResult dlPost(URL url, String data, String key, Headers headers) throws EmptyBodyException,
                                                                                DisconnectedException {

        return OkHttpUtil.postForResult(url, data, key, headers);
    }

}
