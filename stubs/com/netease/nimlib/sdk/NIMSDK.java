// Local stand-in for the IM SDK (NIMSDK): short ways to the file store services.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.nos.NosService;
import com.netease.nimlib.sdk.nos.NosServiceObserve;

public class NIMSDK {
    public static NosService getNosService() {
        return NIMClient.getService(NosService.class);
    }

    public static NosServiceObserve getNosServiceObserve() {
        return NIMClient.getService(NosServiceObserve.class);
    }
}
