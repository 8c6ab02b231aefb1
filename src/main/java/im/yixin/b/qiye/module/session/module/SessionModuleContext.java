/*
 * Bundle of the activity, session id, session type and InputPanelListener that session modules
 * share. Only enabled can change; it starts false and is set through setEnabled or the public
 * field.
 */
package im.yixin.b.qiye.module.session.module;

import android.app.Activity;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * Session module context for session.
 */
public class SessionModuleContext {

    public final Activity activity;
    public final String sessionId;
    public final SessionTypeEnum sessionType;
    public final InputPanelListener callback;
    public boolean enabled = false;

    public SessionModuleContext(final Activity activity, final String sessionId, final SessionTypeEnum sessionType, final InputPanelListener callback) {
        this.activity = activity;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.callback = callback;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
}
