// Local stand-in for the IM SDK (NosTransferInfo): the state of one upload or download of a stored file.
package com.netease.nimlib.sdk.nos.model;

import com.netease.nimlib.sdk.nos.constant.NosTransferStatus;

import java.io.Serializable;

public class NosTransferInfo implements Serializable {

    public enum TransferType {
        UPLOAD,
        DOWNLOAD
    }

    private final TransferType transferType;
    private final String url;
    private final String path;
    private NosTransferStatus status;

    public NosTransferInfo(TransferType transferType, String url, String path, NosTransferStatus status) {
        this.transferType = transferType;
        this.url = url;
        this.path = path;
        this.status = status;
    }

    public TransferType getTransferType() {
        return transferType;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public NosTransferStatus getStatus() {
        return status;
    }

    public void setStatus(NosTransferStatus status) {
        this.status = status;
    }
}
