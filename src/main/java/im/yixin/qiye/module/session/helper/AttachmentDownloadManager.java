/*
 * Keeps one in-flight attachment download per message UUID, so repeated requests share the same
 * future. downloadAttachment3 starts a download only when none is stored. observeAttachStatus
 * registers a message-status observer that drops the entry once the attachment is transferred or
 * has failed, so a later call starts a new download.
 */
package im.yixin.qiye.module.session.helper;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;

/**
 * 管理正在下载的Attachment
 */

public class AttachmentDownloadManager {

    private static AttachmentDownloadManager instance;

    private HashMap<String, AbortableFuture> futureMap = new HashMap<>();

    private AttachmentDownloadManager() {
    }

    public void observeAttachStatus() {
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(new Observer<IMMessage>() {
            /**
             * 附件传输完成或失败时移除对应的下载任务
             */
            @Override
            public void onEvent(IMMessage msg) {
                if (msg.getAttachStatus() == AttachStatusEnum.transferred || msg.getAttachStatus() == AttachStatusEnum.fail) {
                    removeFuture(msg);
                }
            }
        }, true);
    }


    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AttachmentDownloadManager getInstance() {
        if (instance == null) {
            instance = new AttachmentDownloadManager();
        }
        return instance;
    }


    /**
     * 下载
     */

    public AbortableFuture downloadAttachment3(IMMessage msg) {
        // A second call for the same UUID returns the stored future instead of starting another
        // download.
        AbortableFuture future = futureMap.get(msg.getUuid());
        if (null == future) {
            future = NIMClient.getService(MsgService.class).downloadAttachment(msg, true);
            futureMap.put(msg.getUuid(), future);

        }
        return future;
    }


    public AbortableFuture getDownloadFuture(IMMessage msg) {
        return futureMap.get(msg.getUuid());
    }
    public AbortableFuture getDownloadFutureByUuid(String uuid) {
        return futureMap.get(uuid);
    }
    public void removeFuture(IMMessage msg) {
        // Null messages are ignored, and an absent UUID leaves the map unchanged.
        if (msg == null) {
            return;
        }
        if (futureMap.containsKey(msg.getUuid())) {
            futureMap.remove(msg.getUuid());
        }
    }
}
