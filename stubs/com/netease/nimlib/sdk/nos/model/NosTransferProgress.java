// Local stand-in for the IM SDK (NosTransferProgress): how far an upload or download of a stored file has come.
package com.netease.nimlib.sdk.nos.model;

import java.io.Serializable;

public class NosTransferProgress implements Serializable {
    private final String key;
    private final long transferred;
    private final long total;

    public NosTransferProgress(String key, long transferred, long total) {
        this.key = key;
        this.transferred = transferred;
        this.total = total;
    }

    public String getKey() {
        return key;
    }

    public long getTransferred() {
        return transferred;
    }

    public long getTotal() {
        return total;
    }
}
