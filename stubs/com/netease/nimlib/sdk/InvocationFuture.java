// Local stand-in for the IM SDK (InvocationFuture): the result of a service call, handed to its callback on the main looper.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
