/*
 * Runs one POST request for an HttpTrans. The trans encodes its body as a String, which is sent as
 * bytes with the trans header properties through a per-task HttpRequester, and the reply is
 * decoded back into the trans. Failures become error codes on the trans. Results are reported
 * through submitForBg, which lets BgRequestHelper decide whether the manager dispatches the trans
 * or only drops the task entry.
 */
package im.yixin.b.qiye.network.http.task;

import android.text.TextUtils;

import im.yixin.b.qiye.common.exception.DisconnectedException;
import im.yixin.b.qiye.common.exception.EmptyBodyException;
import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.common.net.http.HttpRequester;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;

import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;

/**
 * Post 网络请求任务。主要做了连接网络，返回请求结果给trans
 */
public class HttpForPostTask extends HttpTask {
    private HttpRequester connect = new HttpRequester();

    public HttpForPostTask(HttpTrans trans) {
        super(trans);
    }

    @Override
    public void doRun() {
        if (getIsCancel()) {
            return;
        }
        URL url = trans.getURL();
        if (url == null) {
            setError(-100);
            submitForBg();
            return;
        }
        // Checked again after reading the URL, so a cancel that arrives in between skips the
        // request.
        if (getIsCancel()) {
            return;
        }
        try {
            // encode is expected to yield a String. TextUtils.isEmpty is true for both null and
            // "", so either case records -1 and sends nothing.
            String m = (String) trans.encode();
            if (!TextUtils.isEmpty(m)) {
                // String.getBytes() with no argument encodes with the platform default charset.
                String res = dlPost(url, m.getBytes(), trans.getPropertys());
                if (getIsCancel()) {
                    return;
                }
                Object data = trans.decode(res);
                trans.setResData((Serializable) data);
            } else {
                setError(-1);
            }
        } catch (EmptyBodyException e) {
            Logger.info("ConnetHostException：：" + e.getMessage());
            e.printStackTrace();
            setError(-101);
        } catch (HttpDataException e) {
            Logger.info("NetDatasFormatException：：" + e.getMessage());
            e.printStackTrace();
            setError(-102);
        } catch (DisconnectedException e) {
            Logger.info("CommonException：：" + e.getMessage());
            setError(-106);
        } finally {
            Logger.info("====http post task end===========");
            //更新数据
            submitForBg();
            connect.cancelRequests();
        }
    }

    @Override
    public void cancel() {
        setIsCancel(true);
        connect.cancelRequests();
    }

    private String dlPost(URL url, byte[] m, HashMap<String, String> propertys) throws EmptyBodyException, DisconnectedException {
        return connect.postRequest(url, m, AppState.getContext().getApplicationContext(), propertys);
    }

}
