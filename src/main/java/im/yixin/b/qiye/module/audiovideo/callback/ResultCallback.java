/*
 * Async result: onSuccess delivers a T, and onFailure delivers a code with a message.
 */
package im.yixin.b.qiye.module.audiovideo.callback;

/**
 * 类描述：结果回调
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFailure(int code, String error);
}
