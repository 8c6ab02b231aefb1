/*
 * Sends a signed POST through OkHttpUtil for an FNHttpsTrans. The trans builds the body, and its
 * request header object builds the HTTP headers from the trans properties. The server time header
 * of any reply is copied back into that request header. On a 200 reply, the signature is checked
 * with FNHttpsPolicy before the trans parses the body. Every path inside the try reports through
 * submitForBg, and the finally block also asks OkHttpUtil to cancel the call by trans key.
 */
package im.yixin.b.qiye.network.http.task;

import android.text.TextUtils;

import com.squareup.okhttp.Headers;

import im.yixin.b.qiye.common.exception.DisconnectedException;
import im.yixin.b.qiye.common.exception.EmptyBodyException;
import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.common.net.okhttp.OkHttpUtil;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpsOKForPostTask extends HttpTask {

    public HttpsOKForPostTask(FNHttpsTrans trans) {
        super(trans);
    }

    @Override
    public void doRun() {

        if (getIsCancel()) {
            return;
        }

        // The constructor only accepts FNHttpsTrans, so this cast holds as long as the field keeps
        // the object passed in.
        FNHttpsTrans trans = (FNHttpsTrans) this.trans;
        URL url = trans.getURL();
        if (url == null) {
            Logger.info("http post url = null");
            setError(-100);
            submitForBg();
        } else {

            if (getIsCancel()) {
                return;
            }
            // Receives the response body once the call returns, and stays empty if the call
            // throws.
            String requestBody = "";
            try {
                // 获取需要发送的单次请求数据
                String m = trans.buildRequstBody();
                long start = System.currentTimeMillis();
                if (!TextUtils.isEmpty(m)) {
                    // The trans key passed here is the same key that cancelConnection later gives
                    // to OkHttpUtil.cancelCall.
                    OkHttpUtil.HttpResult res = dlPost(url, m, trans.getKey(), trans.getReqHeader().buildHeaders(trans.getPropertys()));
                    requestBody = res.body;
                    // Done before the status check, so the time header is taken even from non-200
                    // replies.
                    updateTimeToTrans(trans, res);
                    if (res.code == 200) {
                        // A 200 reply whose headers and body fail the signature check is reported
                        // as -108 and is never parsed.
                        if(!FNHttpsPolicy.checkSign(res.headers, requestBody, trans.getReqHeader())){
                            setError(-108);
                            submitForBg();
                            return;
                        }
                    } else {
                        Logger.info("req cmd ==" + trans.getCmd() + " & code == " + res.code);
                        // Any non-200 status is passed to setError(int) as is; for example, 404
                        // goes in as code 404.
                        setError(res.code);
                        submitForBg();
                        return;
                    }
                    if (getIsCancel()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(requestBody)) {
                        trans.buildResposeBody(requestBody);
                    } else {
                        setError(-1);
                        submitForBg();
                    }
                } else {
                    setError(-1);
                    submitForBg();
                }
            } catch (EmptyBodyException e) {
                Logger.info("http post ConnetHostException：：" + e.getMessage());
                e.printStackTrace();
                setError(-101);
                // Both calls go through setError, so the later one wins: a SocketTimeoutException
                // cause ends with -107 instead of -101.
                if(e.getCause() instanceof SocketTimeoutException) {
                    setError(-107);
                }
            } catch (HttpDataException e) {
                Logger.info("http post NetDatasFormatException：：" + e.getMessage());
                e.printStackTrace();
                setError(-102);
            } catch (DisconnectedException e) {
                Logger.info("http post CommonException：：" + e.getMessage());
                setError(-106);
            } finally {
                submitForBg();
                cancelConnection();
            }
        }
    }

    /**
     * 从header里面读取当前服务器时间，作为参数存到Oktrans中
     *
     * @param trans
     * @param res
     */
    public void updateTimeToTrans(FNHttpsTrans trans, OkHttpUtil.HttpResult res) {
        // A missing trans, reply or header set leaves the request header time unchanged.
        if(trans==null || res==null || res.headers==null){
            return;
        }
        try {
            //从头里取时间
            if(res.headers.get("time")!=null){
                String tm = res.headers.get("time");
                // The header value is taken as seconds and scaled to milliseconds; for example,
                // "12" becomes 12000. A non-numeric value makes parseLong throw, and the empty
                // catch keeps the previous time.
                long servicetime = Long.parseLong(tm);
                //转换成毫秒
                servicetime*=1000;
                if(trans.getReqHeader()!=null){
                    trans.getReqHeader().setTime(servicetime);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void cancel() {
        setIsCancel(true);
        cancelConnection();
    }

    /**
     * Cancels through OkHttpUtil using the trans key rather than a per-task object.
     */
    private void cancelConnection() {
        OkHttpUtil.cancelCall(trans.getKey());
    }

    private OkHttpUtil.HttpResult dlPost(URL url, String data, String key, Headers headers) throws EmptyBodyException,
                                                                                DisconnectedException {

        return OkHttpUtil.postForResult(url, data, key, headers);
    }

    /**
     * 假数据处理，当前为空实现
     */
    public void doFakeData(FNHttpsTrans trans) {
    }
}
