/*
 * Renders notification messages as a label without portraits. The text is the message content when
 * present; otherwise getNotificationText builds it from the remote extension's "type" and "body".
 * For a recent revoke the user made themselves in this login session, a re-edit link appears.
 * Tapping it sends the revoked text through RemoteUtils, and hideReeditTask hides it once five
 * minutes have passed since the message time.
 */
package im.yixin.b.qiye.module.session.message;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.module.team.message.TeamMessageType;
import im.yixin.app.qiye.session.SessionNames;
import im.yixin.qiye.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息列表项，通知类型消息在这里展示
 */
public class NotificationViewHolder extends MessageItemBase {
    protected TextView notificationLabel;
    // 撤回re-edit
    protected TextView reeditView;

    /**
     * One instance per holder: showRevokeEdit removes any pending run before posting again, so an
     * old timer cannot hide the link bound for a later message.
     */
    protected Runnable hideReeditTask = new Runnable() {
        @Override
        public void run() {
            if (reeditView != null) {
                reeditView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void initBodyViews() {
        notificationLabel = (TextView) view.findViewById(R.id.message_item_notification_label);
        reeditView = (TextView) view.findViewById(R.id.message_reedit);
    }

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_notification;
    }

    /**
     * 隐藏头像
     */
    @Override
    protected boolean isHeaderHidden() {
        return true;
    }

    @Override
    protected void bindBody() {

        String content = AppState.getStringRes(R.string.unknow_notification);
        // Hidden by default; only the revoke branch below can show it.
        reeditView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(message.getContent())) {
            Map<String, Object> ext = message.getRemoteExtension();
            if (ext != null && !ext.isEmpty()) {
                // "type" is unboxed to an int and "body" is cast to a HashMap; body may be null,
                // which both getNotificationText and showRevokeEdit accept.
                int typeId = (int) ext.get("type");
                HashMap body = (HashMap) ext.get("body");
                TeamMessageType teamMessageType = TeamMessageType.getTypeByid(typeId);
                content = getNotificationText(teamMessageType, body, message.getSessionType());

                if (showRevokeEdit(typeId, body, message.getTime())) {
                    reeditView.setVisibility(View.VISIBLE);
                } else {
                    reeditView.setVisibility(View.GONE);
                }
            }
        } else {
            reeditView.setVisibility(View.GONE);
            content = message.getContent();
        }
        renderText(content);
    }

    /**
     * True only for REVOKE with non-empty revoked text, a message younger than 300000 ms, and
     * "revoke_do_self" and "revoke_from_local" not false; a missing or non-Boolean flag passes. On
     * true it wires the click and schedules the hide for the remaining time, so a message 120 s
     * old hides after 180000 ms.
     */
    private boolean showRevokeEdit(int type, HashMap body, long msgTime) {
        if (reeditView != null) {
            // Runs on every bind, so an earlier hide timer is cancelled even when this message
            // gets no link.
            reeditView.removeCallbacks(hideReeditTask);
        }
        if (type == TeamMessageType.REVOKE.getId() && body != null) {
            final String revokeMsgContent = (String) body.get("revoke_msg_content");
            if (TextUtils.isEmpty(revokeMsgContent)) {
                return false;
            }
            if (body.get("revoke_do_self") != null && body.get("revoke_do_self") instanceof Boolean) {
                // 只有自己操作的撤回消息，才在自己的端上展示
                if (!(boolean) body.get("revoke_do_self")) {
                    return false;
                }
            }
            if (body.get("revoke_from_local") != null && body.get("revoke_from_local") instanceof Boolean) {
                // 只有本次用户登录态上发的消息，才有重新编辑的功能
                if (!(boolean) body.get("revoke_from_local")) {
                    return false;
                }
            }
            final long now = System.currentTimeMillis();
            long interval = now - msgTime;
            long maxGap = 300 * 1000;
            if (interval >= maxGap) {
                return false;
            }
            // The listener reads body at click time and copies "revoke_msg_at_uids" as a string
            // only when present.
            reeditView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RevokeEditParams revokeEditParams = new RevokeEditParams(revokeMsgContent);
                    if (body.get("revoke_msg_at_uids") != null) {
                        revokeEditParams.atDataListJson = (String) body.get("revoke_msg_at_uids");
                    }

                    RemoteUtils.sendRemoteWithData(3000, 3045, revokeEditParams);
                }
            });

            reeditView.postDelayed(hideReeditTask, maxGap - interval);
            return true;
        }

        return false;
    }

    private void renderText(String text) {
        // Turns emoji and @ tags into spans; LinkMovementMethod lets any clickable spans in the
        // label react to taps.
        MoonUtil.identifyFaceExpressionAndATags(context, notificationLabel, text, ImageSpan.ALIGN_BOTTOM);
        notificationLabel.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A null type gives the unknown text. BARCODE_ADD_TEAM and REVOKE read from body, so with a
     * null body they also give the unknown text.
     */
    public static String getNotificationText(TeamMessageType type, HashMap body, SessionTypeEnum sessionType) {
        if (type == null || (body == null && (type == TeamMessageType.BARCODE_ADD_TEAM || type == TeamMessageType.REVOKE))) {
            return AppState.getStringRes(R.string.unknow_notification);
        }
        String content = "";
        switch (type) {
            // Both ids resolve to names through ContactsDataCache.getContactNameNi and are joined
            // around the two tip strings.
            case BARCODE_ADD_TEAM:
                String addUid = (String) body.get("addUid");
                String fromUid = (String) body.get("fromUid");
                String addTips = ContactsDataCache.getInstance().getContactNameNi(addUid);
                String fromName = ContactsDataCache.getInstance().getContactNameNi(fromUid);
                content = addTips + AppState.getStringRes(R.string.scan_qr_code_tips1) + fromName + AppState.getStringRes(R.string.scan_qr_code_tips2);
                break;
            case REVOKE:
                // A missing or non-Boolean "revoke_do_self" counts as self. The sender name comes
                // from SessionNames using "revoke_account", the session type and
                // "revoke_session_id".
                boolean self = true;
                if (body.get("revoke_do_self") instanceof Boolean) {
                    self = (boolean) body.get("revoke_do_self");
                }
                content = AppState.getContext().getString(R.string.revoke_msg, SessionNames.getMessageSenderName((String) body.get("revoke_account"), sessionType, (String) body.get("revoke_session_id"), self));
                break;
            case URGE_ACCEPT:
                content = AppState.getStringRes(R.string.enter_session);
                break;
            case URGE_REFUSED:
                content = AppState.getStringRes(R.string.no_resp_urge_request);
                break;
            default:
                content = AppState.getStringRes(R.string.unknow_notification);
        }
        return content;
    }

    /**
     * Data object sent by the re-edit click: content is the revoked text, and atDataListJson is
     * the optional at-list string.
     */
    public static class RevokeEditParams implements Serializable {
        public String content;
        public String atDataListJson;

        public RevokeEditParams(String content) {
            this.content = content;
        }
    }
}
