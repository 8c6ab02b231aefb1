// Local stand-in for the IM SDK (NosService): the file store; upload keeps a copy in the app's storage and answers its address.
package com.netease.nimlib.sdk.nos;

import com.netease.nimlib.sdk.AbortableFuture;

import java.io.File;

public interface NosService {
    AbortableFuture<String> upload(File file, String mimeType);

    AbortableFuture<Void> download(String url, String thumbSize, String path);
}
