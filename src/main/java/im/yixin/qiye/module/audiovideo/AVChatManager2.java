/*
 * Keeps process-wide call status, meaning the active flag and the current chat id, in a lazily
 * created singleton, and defers opening the call screen onto the main thread. Clearing the active
 * flag also drops the chat id, so setActive(false) resets both.
 */
package im.yixin.qiye.module.audiovideo;

import com.netease.nimlib.sdk.avchat.model.AVChatData;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.common.util.MainHandlerUtils;
import im.yixin.b.qiye.module.audiovideo.activity.AVChatActivity;

public class AVChatManager2 {
    /**
     * Holder idiom: the JVM builds INSTANCE once, on the first call to getInstance, without
     * explicit locking.
     */
    private static class InstanceHolder {
        public final static AVChatManager2 INSTANCE = new AVChatManager2();
    }

    private final String profileName = "AVChatProfile";

    private String chatId;

    private boolean active = false;

    public AVChatManager2() {
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public static AVChatManager2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            setChatId(null);
        }
    }

    /**
     * Posts a check on the main handler every 200 ms. While AppState.isNotificationsEnabled()
     * returns true, the check reschedules itself. The first time it returns false, it starts
     * AVChatActivity with the given arguments.
     */
    public void startCallDelayed(final AVChatData data, final String source, final int extendMessageType) {

        final Runnable r = new Runnable() {
            @Override
            public void run() {
                if (!AppState.isNotificationsEnabled()) {
                    AVChatActivity.start(AVChatSender.getContext(), data, source, extendMessageType);
                } else {
                    startCallDelayed(data, source, extendMessageType);
                }
            }
        };
        MainHandlerUtils.getMainHandler(AVChatSender.getContext()).postDelayed(r, 200);
    }
}
