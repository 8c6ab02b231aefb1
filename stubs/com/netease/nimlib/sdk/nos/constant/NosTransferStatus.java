// Local stand-in for the IM SDK (NosTransferStatus): the state of a file store transfer.
package com.netease.nimlib.sdk.nos.constant;

public enum NosTransferStatus {
    def,
    transferring,
    transferred,
    fail;
}
