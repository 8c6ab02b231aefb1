/*
 * Runs one GET request on a worker thread for an HttpTrans. It fetches the URL body through its
 * own HttpRequester, lets the trans decode that body into the response data, and maps the three
 * request exceptions to error codes on the trans. Once the try block is entered, the finally block
 * passes the trans to HttpTaskManager through submit and then cancels the requester's pending
 * requests. cancel sets the flag and aborts the same requester from another thread.
 */
package im.yixin.b.qiye.network.http.task;

import im.yixin.b.qiye.common.exception.DisconnectedException;
import im.yixin.b.qiye.common.exception.EmptyBodyException;
import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.common.net.http.HttpRequester;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;

import java.io.Serializable;
import java.net.URL;

/**
 * Get 网络请求任务。主要做了连接网络，返回请求结果给trans
 */
public class HttpForGetTask extends HttpTask {
    /**
     * Held per task so that cancel and the finally block act on the same requester that dlGet
     * uses.
     */
    private HttpRequester connect = new HttpRequester();

    public HttpForGetTask(HttpTrans trans) {
        super(trans);
    }

    @Override
    public void doRun() {
        // The start time only feeds the log a few lines below, which measures the delay before the
        // request starts.
        Long start = System.currentTimeMillis();
        if (getIsCancel()) {
            return;
        }

        URL url = trans.getURL();
        if (url == null) { // 如果url为null
            Logger.error("httpget", "url == null");
            setError(-100);
            submit();
            return;
        }

        try {
            Long t = System.currentTimeMillis() - start;
            Logger.info("get before time ==" + t);
            String res = dlGet(url);
            long buildStart = System.currentTimeMillis();
            Logger.info("res ==" + res);
            // A cancel during the download returns here without decoding. The finally block still
            // calls submit, but if the cancel came through HttpTaskManager, the key was removed
            // first, so onSubmit dispatches nothing.
            if (getIsCancel()) {
                return;
            }
            Object data = trans.decode(res);
            // decode must return a Serializable object for this cast to succeed.
            trans.setResData((Serializable) data);
            Logger.info("res build time ==" + (System.currentTimeMillis() - buildStart));
        } catch (EmptyBodyException e) {
            Logger.info("ConnetHostException：：" + e.getMessage());
            setError(-101);
        } catch (HttpDataException e) {
            Logger.info("NetDatasFormatException：：" + e.getMessage());
            setError(-102);
        } catch (DisconnectedException e) {
            Logger.info("CommonException：：" + e.getMessage());
            setError(-106);
        } finally {
            // submit goes to HttpTaskManager.onSubmit, which dispatches the trans only while its
            // key is still registered.
            submit();
            connect.cancelRequests();
        }
    }


    @Override
    public void cancel() {
        setIsCancel(true);
        connect.cancelRequests();
    }

    private String dlGet(URL url) throws EmptyBodyException, DisconnectedException {
        return connect.getRequest(url, AppState.getContext().getApplicationContext());
    }
}
