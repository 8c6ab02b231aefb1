/*
 * Runs one FNHttpsTrans through FNHttpClient in one of two modes. It either blocks in the
 * AsyncTask background thread or, in async mode, hands the transaction to FNHttpClient.send and
 * waits for a RemoteReceiver delivery. In both modes extractTrans unpacks the finished transaction
 * into a success flag, result code, typed result and optional ServerException. postExecute then
 * dispatches to onCancelled, onSucceed or onFailed. Subclasses supply the two abstract callbacks
 * and the expected result class.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp;

import android.os.AsyncTask;
import android.text.TextUtils;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteReceiver;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.clouddisk.exceptions.ServerException;
import im.yixin.b.qiye.module.clouddisk.task.IManageableTask;
import im.yixin.b.qiye.module.clouddisk.util.L;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.task.HttpTask;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

/**
 * 基础Http 远程请求
 */
public abstract class BaseHttpTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> implements IManageableTask {
    private static final String TAG = BaseHttpTask.class.getSimpleName();

    /**
     * 接口未返回错误码时的默认值
     */
    private static final int NULL_ERROR = -1;

    /**
     * 期望的返回结果类型
     */
    private final Class<Result> mClazz;

    /**
     * 当前的远程HttpTask
     */
    private HttpTask mHttpTask = null;

    /**
     * 请求成功后的结果
     */
    private Result mResult = null;

    /**
     * 请求成功/失败
     */
    private boolean mSucceed = true;

    /**
     * 接口错误码[服务器端错误码]
     */
    private int mErrorCode = NULL_ERROR;

    /**
     * 其他异常
     */
    private Exception mException = null;

    /**
     * 是否异步执行该任务
     */
    private boolean mAsync = false;

    /**
     * 远程交互元数据
     */
    private FNHttpsTrans mTrans;

    /**
     * Created and bound only in async mode; it stays null for synchronous tasks, and the null
     * checks before unbinding rely on that.
     */
    private RemoteReceiver mProxy;

    public BaseHttpTask(FNHttpsTrans trans, Class<Result> clazz, boolean async) {
        mClazz = clazz;
        mAsync = async;
        if (mAsync) {
            mProxy = new RemoteReceiver() {
                @Override
                public void onReceive(Remote response) {
                    // Only the response whose what is 2000, whose action equals this task's
                    // transaction action and whose payload is this task's own transaction is
                    // handled; other deliveries are ignored.
                    if (mAsync && response != null && response.getWhat() == 2000 && response.getAction() == mTrans.getAction()
                            && response.getPayload() == mTrans) {
                        FNHttpsTrans _trans = (FNHttpsTrans) response.getPayload();
                        extractTrans(_trans);
                        postExecute(mResult);
                    }
                }
            };
            mProxy.bind(true);
        }
        mTrans = trans;
    }


    @Override
    protected Result doInBackground(Params... params) {
        return innerRun();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mAsync) {
            preExecute();
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // In async mode doInBackground returned null before any response existed, so the outcome
        // is dispatched from the receiver instead.
        if (!mAsync) {
            postExecute(result);
        }
    }

    protected Result innerRun() {
        if (mAsync) {
            // Returns at once with a null result; the outcome arrives later through mProxy.
            mHttpTask = FNHttpClient.send(mTrans);
            return null;
        }
        mHttpTask = FNHttpClient.syncSend(mTrans);
        // A null HttpTask keeps the defaults, success true and code -1, so postExecute reports
        // onFailed(-1).
        if (mHttpTask != null) {
            extractTrans((FNHttpsTrans) mHttpTask.trans);
        }
        return mResult;
    }

    /**
     * For a task built with async false, runs on the calling thread and fires no callbacks, so the
     * caller reads isSucceed, getErrorCode and getException.
     */
    public Result syncExecute() {
        return doInBackground();
    }

    private void extractTrans(FNHttpsTrans trans) {
        if (trans != null) {
            mSucceed = trans.isSuccess();
            mErrorCode = trans.getResCode();
            // The runtime class must equal mClazz exactly; a subclass instance falls to the
            // failure branch and leaves mResult unchanged.
            if (mSucceed && trans.getResData() != null && trans.getResData().getClass().equals(mClazz)) {
                mResult = (Result) trans.getResData();
            } else {
                int code = trans.getResCode();
                if (code == -107 || code == -106 || code == -101) {
                    ToastUtils.showToast(AppState.getContext(), R.string.loading_failed);
                }
                // If the message cannot be parsed, mException stays null and the error is only
                // logged.
                if (!TextUtils.isEmpty(trans.getResMsg())) {
                    try {
                        mException = ServerException.fromJsonString(trans.getResMsg());
                    } catch (Exception e) {
                        e.printStackTrace();
                        L.e(this, "extractTrans() for exception, error: " + e.toString());
                    }
                }
            }
        }
    }

    protected void onDestroy() {
        if (mProxy != null) {
            mProxy.bind(false);
        }
    }

    public void cancel() {
        if (mHttpTask != null) {
            mHttpTask.cancel();
        }
    }

    @Override
    public boolean stop() {
        cancel();
        return true;
    }

    public boolean isSucceed() {
        return mSucceed;
    }


    public Exception getException() {
        return mException;
    }

    public boolean isTaskCancelled() {
        // False before a request is sent, since mHttpTask is still null.
        return mHttpTask != null ? mHttpTask.isCancel : false;
    }

    public int getErrorCode() {
        return mErrorCode;
    }



    /* post execute */
    protected void postExecute(Result result) {
        if (isTaskCancelled()) {
            onCancelled();
        } else if (mSucceed && mErrorCode == 200) {
            onSucceed(result);
        } else {
            onFailed(mErrorCode);
        }
        // Unbinding keeps later deliveries from reaching a task that has already reported.
        if (mProxy != null) {
            mProxy.bind(false);
        }
    }
    /* execute callback */

    protected abstract void onFailed(int errorCode);

    protected abstract void onSucceed(Result result);

    @Override
    protected void onCancelled() {
        Logger.info(TAG, "task cancelled, request url is:" + mTrans.getURL());
    }

    protected void preExecute() {

    }

}
