package im.yixin.b.qiye.module.session.plusmenu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.module.session.module.SessionModuleContext;

import java.io.Serializable;

/**
 * One item of the chat input's plus menu. The input panel hands each action its index and the
 * session context; request codes made by an action carry (index + 1) in bits 8..15 so the panel
 * can route the activity result back to it.
 */
public abstract class SessionAction implements Serializable {
    private final int iconResId;
    private final int titleId;
    private transient SessionModuleContext container;
    private transient View actionView;
    private int index;

    protected SessionAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setContainer(SessionModuleContext container) {
        this.container = container;
    }

    public SessionModuleContext getContainer() {
        return container;
    }

    public Activity getActivity() {
        return container.activity;
    }

    public String getAccount() {
        return container.sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return container.sessionType;
    }

    public void setActionView(View actionView) {
        this.actionView = actionView;
    }

    public View getActionView() {
        return actionView;
    }

    /**
     * Whether the item shows the "new" mark; an action introducing a new feature overrides this.
     */
    public boolean isShowIndicator() {
        return false;
    }

    /**
     * Hands the message to the session's input listener, which sends and shows it.
     */
    protected void sendMessage(IMMessage message) {
        container.callback.sendMessage(message);
    }

    /**
     * Request code for startActivityForResult: the action's own code in the low byte and
     * (index + 1) in the next byte.
     */
    protected int makeRequestCode(int requestCode) {
        if ((requestCode & 0xffffff00) != 0) {
            throw new IllegalArgumentException("Can only use lower 8 bits for requestCode");
        }
        return ((index + 1) << 8) + (requestCode & 0xff);
    }

    /**
     * Called on a tap of the item.
     */
    public void onClick() {
    }

    /**
     * Result of an activity started with a code from makeRequestCode; requestCode is the low byte.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
