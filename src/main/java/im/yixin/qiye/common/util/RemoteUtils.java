/*
 * Builds Remote objects from a what and an action, attaches an optional Serializable payload, and
 * passes them to the RemoteResultHandler singleton.
 */
package im.yixin.qiye.common.util;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteResultHandler;

import java.io.Serializable;

/**
 * RemoteUtils 发送Remote工具类
 */
public class RemoteUtils {

    /**
     * 发送一个只有what和action的Remote
     */
    public static void sendRemote(int what, int action) {
        sendRemoteWithData(what, action, null);
    }

    /**
     * 发送一个带数据的Remote
     */
    public static void sendRemoteWithData(int what, int action, Serializable payload) {
        Remote remote = new Remote(what, action);

        // For a null payload, setPayload is skipped and the payload is left unset.
        if (payload != null) {
            remote.setPayload(payload);
        }

        sendRemoteObject(remote);
    }

    public static void sendRemoteObject(Remote remote) {
        // Always passes jumpQueue as false, so every Remote sent through these helpers goes to
        // enqueue.
        dispatchRemote(remote, false);
    }

    // 队列调度
    public static void dispatchRemote(Remote remote, boolean jumpQueue) {
        if (jumpQueue) {
            RemoteResultHandler.getInstance().cancel(remote);
        } else {
            RemoteResultHandler.getInstance().enqueue(remote);
        }
    }
}
