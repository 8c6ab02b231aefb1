package im.yixin.qiye.module.session.audio;

import android.content.Context;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.media.audio.AudioMessage;
import im.yixin.b.qiye.common.media.audio.BaseAudioPlayer;
import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.qiye.R;
import im.yixin.qiye.common.storage.StorageManager;
import im.yixin.qiye.common.util2.ToastUtils;

import java.util.List;

/**
 * Single audio player for chat messages. It can continue through the following unread incoming
 * audio messages of a list.
 */
public class AudioPlayerManager extends BaseAudioPlayer<IMMessage> {
    public static boolean autoPlayEnabled = false;
    private static AudioPlayerManager instance;
    private IMMessage playingMessage;

    /**
     * The context argument is ignored. The application context is used so the singleton never
     * holds an Activity.
     */
    public static AudioPlayerManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AudioPlayerManager.class) {
                if (instance == null) {
                    instance = new AudioPlayerManager(AppState.getContext());
                }
            }
        }
        return instance;
    }

    private AudioPlayerManager(Context context) {
        super(context, true);
    }

    @Override
    protected void attachListener(AudioMessage audioMessage, final PlaybackCallback callback) {
        this.callback = callback;
        PlayerListener listener = new PlayerListener(player, audioMessage) {
            @Override
            public void onInterrupt() {
                // Events from a player that is no longer current are dropped, so they cannot stop
                // or advance the active playback.
                if (!isCurrentPlayer()) {
                    return;
                }
                super.onInterrupt();
                // An interruption ends any continuous playback chain.
                resetContinuation();
            }

            @Override
            public void onError(String error) {
                if (!isCurrentPlayer()) {
                    return;
                }
                super.onError(error);
                resetContinuation();
            }

            @Override
            public void onCompletion() {
                if (!isCurrentPlayer()) {
                    return;
                }
                isUnreadAudio(((AudioMessageItem) this.message).getMessage());
                boolean found = false;
                // Continuation needs the switch on and both the list and the last played message
                // set.
                if (continuePlay && continueList != null && continueMessage != null) {
                    found = findAndPlayNext(continueList, continueMessage);
                }
                // onStop and the end tone happen only when no next message was started.
                if (!found) {
                    if (callback != null) {
                        callback.onStop(AudioPlayerManager.this.message);
                    }
                    playEndTone();
                }
            }
        };
        listener.setCallback(callback);
        player.setOnPlayListener(listener);
    }

    public IMMessage getPlayingAudioMessage() {
        if (isActive() && AudioMessageItem.class.isInstance(message)) {
            return ((AudioMessageItem) message).getMessage();
        }
        return null;
    }

    @Override
    public void play(long from, IMMessage audioMessage, PlaybackCallback callback, int type) {
        // A direct request checks auto-play. Continued playback passes false instead.
        startPlay(audioMessage, callback, type, true, from);
    }

    private void startPlay(IMMessage audioMessage, PlaybackCallback callback, int type, boolean checkAutoPlay, long from) {
        // Recorded before the storage check, so getRequestedMessage returns the last request even
        // if it never played.
        playingMessage = audioMessage;
        if (StorageManager.isExternalStorageAvailable()) {
            if (play(new AudioMessageItem(audioMessage), callback, type, checkAutoPlay, from)) {
                // The message is marked read and persisted only when play() accepts it.
                if (isUnreadAudio(audioMessage)) {
                    audioMessage.setStatus(MsgStatusEnum.read);
                    NIMClient.getService(MsgService.class).updateIMMessageStatus(audioMessage);
                }
            }
        } else {
            ToastUtils.showToast(context, R.string.sdcard_not_exist_error);
        }
    }

    // Plays the next unread audio message at or after the given one; starts from the top if it is not in the list.
    private boolean findAndPlayNext(BaseListAdapter continueList, IMMessage continueMessage) {
        List<IMMessage> items = continueList.getItems();
        int index = 0;
        int size = items.size();
        int i = 0;
        // -1 means no unread audio was found.
        int count = -1;
        for (IMMessage msg : items) {
            if (msg.equals(continueMessage)) {
                index = i;
                break;
            }
            i++;
        }

        // The search starts at continueMessage itself. That message was marked read when it
        // started, so it is skipped.
        for (int j = index, size1 = size; j < size1; j++) {
            IMMessage msg = items.get(j);
            if (isUnreadAudio(msg)) {
                count = j;
                break;
            }
            count = -1;
        }
        if (count == -1) {
            resetContinuation();
            return false;
        } else {
            IMMessage message = items.get(count);
            AudioAttachment attachment = (AudioAttachment) message.getAttachment();
            if (instance == null || attachment == null) {
                return false;
            } else {
                // An attachment that is not downloaded ends the chain rather than being skipped.
                if (message.getAttachStatus() != AttachStatusEnum.transferred) {
                    resetContinuation();
                    return false;
                } else {
                    // Marked read before startPlay, so startPlay sees it as already read.
                    if (message.getStatus() != MsgStatusEnum.read) {
                        message.setStatus(MsgStatusEnum.read);
                        NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
                    }
                    instance.startPlay(message, null, getPlayPosition(), false, 0L);
                    // Advances the anchor so the next completion searches from this message.
                    this.continueMessage = items.get(count);
                    // Refreshes the list so unread markers update.
                    continueList.notifyDataSetChanged();
                    return true;
                }
            }
        }
    }


    /**
     * Clears the switch, list and anchor message together.
     */
    final void resetContinuation() {
        setContinuePlay(false, null, null);
    }

    boolean continuePlay = false;
    BaseListAdapter continueList = null;
    IMMessage continueMessage = null;

    public void setContinuePlay(boolean switchOn, BaseListAdapter list, IMMessage message) {
        continuePlay = switchOn;
        continueList = list;
        continueMessage = message;
    }

    @Override
    public void stop() {
        super.stop();
    }

    /**
     * Only incoming, downloaded audio that is not yet read counts. Outgoing messages never do.
     */
    public boolean isUnreadAudio(IMMessage msg) {
        return msg.getMsgType() == MsgTypeEnum.audio &&
                msg.getDirect() == MsgDirectionEnum.In &&
                msg.getAttachStatus() == AttachStatusEnum.transferred &&
                msg.getStatus() != MsgStatusEnum.read;
    }

    public IMMessage getRequestedMessage() {
        return playingMessage;
    }
}
