/*
 * Reply helpers for a chat screen: openReply restores a saved reply draft into the message
 * fragment's input panel, and copyAsTextMessage rebuilds a message as plain text.
 */
package im.yixin.b.qiye.module.session.teamMsgReply.helper;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.module.session.fragment.MessageFragment;
import im.yixin.b.qiye.module.session.module.SessionModuleContext;
import im.yixin.b.qiye.module.session.teamMsgReply.model.RepliedMsg;

public class ReplyHelper {

    public void openReply(SessionModuleContext moduleContext) {
        if (moduleContext.callback instanceof MessageFragment) {
            MessageFragment messageFragment = (MessageFragment) moduleContext.callback;
            // The key joins the session id and the type value, e.g. "abc" and 1 give "abc_1"; the
            // same key is handed to showReply.
            String sessionKey = moduleContext.sessionId + "_" + moduleContext.sessionType.getValue();
            RepliedMsg repliedMsg = RepliedMsgCache.getInstance().getReply(sessionKey);
            if (repliedMsg != null) {
                messageFragment.getInputPanel().showReply(repliedMsg, sessionKey);
            }
        }
    }

    public IMMessage copyAsTextMessage(IMMessage message) {
        // Only session id, session type and content are copied into the new text message.
        return MessageBuilder.createTextMessage(message.getSessionId(), message.getSessionType(), message.getContent());
    }

}
