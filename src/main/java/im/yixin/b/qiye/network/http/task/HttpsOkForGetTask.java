/*
 * Runs a GET through OkHttpUtil for an FNHttpsTrans, passing the trans key so that cancel can
 * abort the call by key. A 200 reply with a non-empty body is parsed by the trans. Any other
 * status becomes the error code, an empty body becomes -1, and request exceptions map to -101,
 * -102 or -106. Results go straight to HttpTaskManager through submit, with no background-request
 * handling and no signature check.
 */
package im.yixin.b.qiye.network.http.task;

import android.text.TextUtils;

import im.yixin.b.qiye.common.exception.DisconnectedException;
import im.yixin.b.qiye.common.exception.EmptyBodyException;
import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.common.net.okhttp.OkHttpUtil;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.net.URL;

public class HttpsOkForGetTask extends HttpTask {

    public HttpsOkForGetTask(FNHttpsTrans trans) {
        super(trans);
    }

    @Override
    public void doRun() {
        if (getIsCancel()) {
            return;
        }

        // The constructor only accepts FNHttpsTrans, which is what makes this cast hold.
        FNHttpsTrans trans = (FNHttpsTrans) this.trans;
        URL url = trans.getURL();
        if (url == null) {
            Logger.info("http get url = null");
            setError(-100);
            submit();
        } else {

            if (getIsCancel()) {
                return;
            }
            try {
                // The same trans key is later given to OkHttpUtil.cancelCall by cancelConnection.
                OkHttpUtil.HttpResult res = dlGet(url, trans.getKey());
                String requestBody = res.body;
                // Only status 200 continues to parsing; for example, a 500 reply is recorded as
                // error 500 and submitted without touching the body.
                if (res.code == 200) {

                } else {
                    setError(res.code);
                    submit();
                    return;
                }
                if (getIsCancel()) {
                    return;
                }
                // TextUtils.isEmpty is true for both null and "", so either case records -1.
                if (!TextUtils.isEmpty(requestBody)) {
                    trans.buildResposeBody(requestBody);
                } else {
                    setError(-1);
                    submit();
                }
            } catch (EmptyBodyException e) {
                Logger.info("http get ConnetHostException：：" + e.getMessage());
                e.printStackTrace();
                setError(-101);
            } catch (HttpDataException e) {
                Logger.info("http get NetDatasFormatException：：" + e.getMessage());
                e.printStackTrace();
                setError(-102);
            } catch (DisconnectedException e) {
                Logger.info("http get CommonException：：" + e.getMessage());
                setError(-106);
            } finally {
                // Runs on every path inside the try. HttpTaskManager.onSubmit dispatches only
                // while the key is still registered, then removes it.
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

    private void cancelConnection() {
        OkHttpUtil.cancelCall(trans.getKey());
    }

    private OkHttpUtil.HttpResult dlGet(URL url, String key) throws EmptyBodyException,
                                                 DisconnectedException {

        return OkHttpUtil.getForResult(url, key);

    }
}
