// Local stand-in for the IM SDK (LocalFuture): the future every service call returns; its outcome reaches the callback on the main looper.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

public class LocalFuture<T> implements AbortableFuture<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private RequestCallback<T> callback;
    private boolean done;
    private boolean aborted;
    private T result;
    private int code;
    private Throwable exception;

    @Override
    public void setCallback(RequestCallback<T> callback) {
        boolean deliver;
        synchronized (this) {
            this.callback = callback;
            deliver = done;
        }
        if (deliver) {
            post();
        }
    }

    @Override
    public boolean abort() {
        synchronized (this) {
            if (done) {
                return false;
            }
            aborted = true;
        }
        fail(-1);
        return true;
    }

    public synchronized boolean isAborted() {
        return aborted;
    }

    public LocalFuture<T> succeed(T value) {
        return finish(value, 200, null);
    }

    public LocalFuture<T> fail(int failCode) {
        return finish(null, failCode, null);
    }

    public LocalFuture<T> error(Throwable t) {
        return finish(null, 1000, t);
    }

    private LocalFuture<T> finish(T value, int resultCode, Throwable t) {
        boolean deliver;
        synchronized (this) {
            if (done) {
                return this;
            }
            done = true;
            result = value;
            code = resultCode;
            exception = t;
            deliver = callback != null;
        }
        if (deliver) {
            post();
        }
        return this;
    }

    private void post() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                RequestCallback<T> cb;
                synchronized (LocalFuture.this) {
                    cb = callback;
                    callback = null;
                }
                if (cb == null) {
                    return;
                }
                if (exception != null) {
                    cb.onException(exception);
                } else if (code == 200) {
                    cb.onSuccess(result);
                } else {
                    cb.onFailed(code);
                }
            }
        });
    }
}
