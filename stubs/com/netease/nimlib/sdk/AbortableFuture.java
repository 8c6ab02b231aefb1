// Local stand-in for the IM SDK (AbortableFuture): an InvocationFuture that can be aborted before it completes.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
    boolean abort();
}
