/*
 * Base class for the HTTP request tasks. It holds the HttpTrans that carries both request and
 * result, takes the trans key as the task key, and offers the ways a subclass reports back.
 * setError(int) turns an internal code into a code plus hint through AppHttpResCode and writes
 * both into the trans. submit hands the trans to HttpTaskManager, submitForBg asks BgRequestHelper
 * first, and submit(Remote) sends a Remote directly unless the task is cancelled.
 */
package im.yixin.b.qiye.network.http.task;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.task.BaseTask;
import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.b.qiye.network.background.request.BgRequestHelper;
import im.yixin.b.qiye.network.http.code.AppHttpResCode;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;

/**
 * 网络请求任务
 */
public abstract class HttpTask extends BaseTask {
    /**
     * Set to the manager by HttpTaskManager before the task is handed to the executor.
     */
    public IStateListener stateListener; // 接口回调
    public HttpTrans trans; // 网络请求数据

    public HttpTask(HttpTrans trans) {
        this.trans = trans;
        // With a null trans no key is set, and setError, submit, submit2 and submitForBg all
        // return without doing anything.
        if (trans != null) {
            setKey(trans.getKey());
        }
    }

    /**
     * 设置请求的回调对象
     *
     * @param listener
     */
    public void setStateListener(IStateListener listener) {
        stateListener = listener;
    }

    /**
     * 设置错误返回码
     *
     * @param code
     */
    public void setError(int code) {
        AppHttpResCode httpCode = new AppHttpResCode(code);
        setError(httpCode.getCode(), httpCode.hint());
    }

    /**
     * 设置错误
     *
     * @param resCode 返回码
     * @param resMsg 请求的message
     */
    public void setError(int resCode, String resMsg) {
        if (trans == null) {
            return;
        }

        trans.setResCode(resCode);
        trans.setResMsg(resMsg);
    }


    /**
     * 提交
     */
    public void submit2() {
        if (trans == null) {
            return;
        }
        submit(trans.toRemote());
    }

    /**
     * 将remote发送
     *
     * @param remote 发送的对象
     */
    public void submit(Remote remote) {
        // A cancelled task sends nothing through this path.
        if (getIsCancel()) {
            return;
        }
        RemoteUtils.sendRemoteObject(remote);
    }

    /**
     * 交给HttpTaskManager处理请求结果
     */
    public void submit() {
        if (trans == null) {
            return;
        }

        HttpTaskManager.getInstance().onSubmit(trans);
    }

    /***
     * 该提交一来后台请求使用
     */
    public void submitForBg() {
        if (trans == null) return;
        // When handleResult returns true, the trans goes through submit and is dispatched. When it
        // returns false, the entry is only removed from the manager map, so nothing is dispatched
        // from here.
        boolean bFast = BgRequestHelper.handleResult(trans);
        if (bFast) {
            submit();
        } else {
            HttpTaskManager.getInstance().removeTask(trans);
        }
    }

    /**
     * 提供回调接口，由HttpTaskManager实现
     */
    public interface IStateListener {
        void onSubmit(HttpTrans trans);
    }
}
