package im.yixin.b.qiye.common.content;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.RemoteUtils;

/**
 * Hands results from the IM side to the rest of the app as remotes: either straight to the
 * receivers, or first through the result handler that applies them (pre-processing).
 */
public class ContentManager {
    private static final ContentManager INSTANCE = new ContentManager();

    public static ContentManager getInstance() {
        return INSTANCE;
    }

    /** Straight to every bound receiver. */
    public void sendResponse(Remote remote) {
        RemoteUtils.dispatchRemote(remote, false);
    }

    /** Through the result handler first, which applies it and then passes it on. */
    public void sendPreResponse(Remote remote) {
        RemoteUtils.dispatchRemote(remote, true);
    }
}
