// Local stand-in for the IM SDK (AVChatCallback): the outcome of a call-engine request.
package com.netease.nimlib.sdk.avchat;

public interface AVChatCallback<T> {
    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
