// Local stand-in for the IM SDK (MixPushService): switches vendor push on or off.
package com.netease.nimlib.sdk.mixpush;

import com.netease.nimlib.sdk.InvocationFuture;

public interface MixPushService {
    InvocationFuture<Void> enable(boolean enable);
}
