package im.yixin.qiye.module.session.audio;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.media.audio.AudioMessage;

/**
 * Adapts an IMMessage to AudioMessage. The message must carry an AudioAttachment, or getDuration
 * and getPath throw.
 */
public class AudioMessageItem implements AudioMessage {

    private IMMessage message;

    public IMMessage getMessage() {
        return message;
    }

    public AudioMessageItem(IMMessage msg) {
        message = msg;
    }

    @Override
    public long getDuration() {
        return ((AudioAttachment) message.getAttachment()).getDuration();
    }

    @Override
    public String getPath() {
        return ((AudioAttachment) message.getAttachment()).getPath();
    }

    /**
     * Only another AudioMessageItem can match. The comparison is delegated to IMMessage.isTheSame.
     */
    @Override
    public boolean isSameAs(AudioMessage audioMessage) {
        if (AudioMessageItem.class.isInstance(audioMessage)) {
            return message.isTheSame(((AudioMessageItem) audioMessage).getMessage());
        }
        return false;
    }


}
