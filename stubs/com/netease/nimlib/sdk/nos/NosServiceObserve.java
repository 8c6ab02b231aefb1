// Local stand-in for the IM SDK (NosServiceObserve): tells of the progress and state of file store transfers.
package com.netease.nimlib.sdk.nos;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.nos.model.NosTransferInfo;
import com.netease.nimlib.sdk.nos.model.NosTransferProgress;

public interface NosServiceObserve {
    void observeNosTransferProgress(Observer<NosTransferProgress> observer, boolean register);

    void observeNosTransferStatus(Observer<NosTransferInfo> observer, boolean register);
}
