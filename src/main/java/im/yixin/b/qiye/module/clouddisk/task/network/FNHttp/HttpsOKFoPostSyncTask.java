/*
 * Performs a transaction's POST through OkHttpUtil on the calling thread when run is called,
 * leaving doRun empty. It checks for cancellation between steps and builds the body from the
 * transaction. It posts with the transaction's key and headers, verifies the response signature,
 * and lets the transaction parse a non-empty body. Failures are stored through setError as HTTP
 * status or negative codes. Once inside the try, the finally block submits and cancels the call
 * keyed by the transaction key.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp;

import android.text.TextUtils;

import com.squareup.okhttp.Headers;

import im.yixin.b.qiye.common.exception.DisconnectedException;
import im.yixin.b.qiye.common.exception.EmptyBodyException;
import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.common.net.okhttp.OkHttpUtil;
import im.yixin.b.qiye.common.net.okhttp.OkHttpUtil.HttpResult;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.task.HttpTask;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 请求任务类
 *
 */
public class HttpsOKFoPostSyncTask extends HttpTask {

    public HttpsOKFoPostSyncTask(FNHttpsTrans trans) {
        super(trans);
    }

    @Override
    public void doRun() {
        return;
    }

    public HttpTask run() {
        // A task that is already cancelled returns without setError or submit.
        if (getIsCancel()) {
            return this;
        }

        FNHttpsTrans _trans = (FNHttpsTrans) trans;
        URL url = _trans.getURL();
        if (url == null) {
            Logger.log("HttpsOKForPostTask::url == null");
            // -100 marks a missing URL.
            setError(-100);
            submit();
            return this;
        }

        if (getIsCancel()) {
            return this;
        }

        try {
            String body = _trans.buildRequstBody();
            if (TextUtils.isEmpty(body)) {
                setError(-1);
                submit();
                return this;
            }
            HttpResult httpResult = dlPost(url, body, _trans.getKey(), _trans.getReqHeader().buildHeaders(_trans.getPropertys()));
            String _result = httpResult.body;
            int respCode = httpResult.code;
            // Any status other than 200 is stored as the error code itself; for example, a 500
            // response becomes error 500.
            if (respCode != 200) {
                setError(respCode);
                submit();
            } else if (!FNHttpsPolicy.checkSign(httpResult.headers, _result, _trans.getReqHeader())) {
                setError(-108);
                submit();
            } else {
                if (!getIsCancel()) {
                    if(TextUtils.isEmpty(_result)) {
                        setError(-1);
                        submit();
                    } else {
                        _trans.buildResposeBody(_result);
                    }
                }
            }
        } catch (EmptyBodyException e) {
            Logger.log("HttpsOKForPostTask::ConnetHostException：：" + e.getMessage());
            e.printStackTrace();
            // -101 is the default for this exception and is replaced by -107 when the cause is a
            // SocketTimeoutException.
            setError(-101);

            if(e.getCause() instanceof SocketTimeoutException) {
                setError(-107);
            }
        } catch (HttpDataException e) {
            Logger.log("HttpsOKForPostTask::NetDatasFormatException：：" + e.getMessage());
            e.printStackTrace();
            setError(-102);
        } catch (DisconnectedException e) {
            Logger.log("HttpsOKForPostTask::CommonException：：" + e.getMessage());
            setError(-106);
        } finally {
            // This block also runs after the returns inside the try, and it releases the OkHttp
            // call registered under the transaction key.
            submit();
            cancelConnection();
        }

        return this;
    }

    @Override
    public void cancel() {
        super.cancel();
        cancelConnection();
    }

    private void cancelConnection() {
        OkHttpUtil.cancelCall(trans.getKey());
    }

    private HttpResult dlPost(URL url, String body, String key, Headers headers) throws EmptyBodyException, DisconnectedException {
        return OkHttpUtil.postForResult(url, body, key, headers);
    }
}
