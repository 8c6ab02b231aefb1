/*
 * Drives the reply prompt in a team chat: it shows the replied-to sender's team nickname and the
 * quoted text, and it records the reply in RepliedMsgCache under a session key. Either showMessage
 * or showRepliedMsg fills the msgId/uid/source state that buildReplyMessage later puts into a
 * ReplyAttachment. clear removes the cache entry and hides the prompt, but it leaves those fields
 * set.
 */
package im.yixin.business.qiye.module.session.teamMsgReply;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.util.LinkSpanUtils;
import im.yixin.b.qiye.module.session.teamMsgReply.attachment.ReplyAttachment;
import im.yixin.b.qiye.module.session.teamMsgReply.helper.RepliedMsgCache;
import im.yixin.b.qiye.module.session.teamMsgReply.model.RepliedMsg;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.qiye.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 群消息回复框
 */

public class TeamMsgReplyPanel implements View.OnClickListener {

    private View rootView;
    private Activity activity;

    private RelativeLayout promptLayout;
    private TextView nickNameView;
    private TextView contentView;
    private ImageView closeButton;

    private View.OnClickListener clickListener;

    /**
     * These fields are written only by saveReply and read by the getters and buildReplyMessage;
     * before the first show they are null.
     */
    private String msgId;
    private String uid;
    private String source;
    private String sessionKey;

    /**
     * Views are looked up at once, so rootView must already contain the reply prompt layout.
     */
    public TeamMsgReplyPanel(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;

        initViews();
    }

    private void initViews() {
        findViews();
        bindListeners();
    }

    private void findViews() {
        promptLayout = rootView.findViewById(R.id.layout_team_msg_reply_prompt);
        nickNameView = rootView.findViewById(R.id.tv_user_nick_name);
        contentView = rootView.findViewById(R.id.tv_message_content);
        closeButton = rootView.findViewById(R.id.iv_close_reply_panel);
    }

    private void showContent(String content) {
        // Emoji codes become baseline-aligned image spans first, then web links, phone numbers and
        // map addresses are linkified on top of them.
        SpannableString spannableString = MoonUtil.identifyFaceExpression(activity.getApplicationContext(),
                contentView, content, ImageSpan.ALIGN_BASELINE);
        contentView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
        contentView.setText(LinkSpanUtils.linkify(activity.getApplicationContext(), spannableString));
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
    }

    /**
     * Only the close button is wired to this panel; its click goes to the external listener, or
     * does nothing if none is set.
     */
    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void showMessage(IMMessage repliedMsg) {
        if (repliedMsg == null) return;

        // The session key joins the session id and the numeric session type value as a string, so
        // id "123" with type value 1 gives "1231".
        saveReply(repliedMsg.getUuid(), repliedMsg.getFromAccount(),
                repliedMsg.getContent(), repliedMsg.getSessionId() + "" + repliedMsg.getSessionType().getValue());

        // The session id serves as the team id for the nickname lookup.
        showPrompt(repliedMsg.getSessionId());
    }

    private void saveReply(String msgId, String uid, String content, String sessionKey) {
        this.msgId = msgId;
        this.uid = uid;
        this.source = content;
        this.sessionKey = sessionKey;
        RepliedMsgCache.getInstance().saveReply(this.sessionKey, this.msgId, this.uid, this.source);
    }

    private void showPrompt(String teamId) {
        // With an empty uid the nickname view keeps whatever text it had before.
        if (!TextUtils.isEmpty(uid)) {
            nickNameView.setText(TeamCache.getInstance().getPreferredName(teamId, uid));
        }
        showContent(source);
        promptLayout.setVisibility(View.VISIBLE);
    }

    public void showRepliedMsg(RepliedMsg repliedMsg, String teamId, String sessionKey) {
        if (repliedMsg == null) return;

        saveReply(repliedMsg.getMsgId(), repliedMsg.getUid(), repliedMsg.getSource(), sessionKey);

        showPrompt(teamId);
    }

    public void setPromptVisible(boolean visible) {
        String content = contentView.getText().toString();
        // After clear the content is empty, so the prompt can't be shown again until a new reply
        // is set.
        if (TextUtils.isEmpty(content)) return;

        promptLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void clear() {
        // Removes by the last saved session key; the reply fields stay in place.
        RepliedMsgCache.getInstance().removeReply(sessionKey);

        contentView.setText("");
        promptLayout.setVisibility(View.GONE);
    }

    public boolean isPromptShowing() {
        return promptLayout.getVisibility() == View.VISIBLE;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getUid() {
        return uid;
    }

    public String getSource() {
        return source;
    }

    public IMMessage buildReplyMessage(String text, String account, SessionTypeEnum sessionType) {
        ReplyAttachment attachment = new ReplyAttachment();
        RepliedMsg repliedMsg = new RepliedMsg();
        repliedMsg.setMsgId(getMsgId());
        repliedMsg.setSource(getSource());
        repliedMsg.setUid(getUid());
        // The brief is the text if it is 100 characters or fewer; longer text is cut by substring.
        repliedMsg.setBrief(text.length() > 100 ? text.substring(0, 101) : text);
        attachment.setRepliedMsg(repliedMsg);

        IMMessage message;
        // Chat rooms need the chat room builder; every other session type goes through
        // MessageBuilder with that type.
        if (sessionType == SessionTypeEnum.ChatRoom) {
            message = ChatRoomMessageBuilder.createChatRoomCustomMessage(account, attachment);
        } else {
            message = MessageBuilder.createCustomMessage(account, sessionType, attachment);
        }
        // The plain text is set as the message content alongside the attachment.
        message.setContent(text);
        return message;
    }

    /**
     * Returns a map whose "team_refer" key holds a one-element JSON array with the given uid and
     * location and length both -1.
     */
    public Map<String, Object> buildReferExtension(String uid) {
        Map<String, Object> extension = new HashMap<>();
        JSONArray jArr = new JSONArray();
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("location", -1);
            jObj.put("uid", uid);
            jObj.put("length", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        jArr.add(jObj);
        extension.put("team_refer", jArr);

        return extension;
    }
}
