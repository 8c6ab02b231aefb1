package im.yixin.b.qiye.module.recent;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.b.qiye.common.ui.views.widget.SwitchButton;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.qiye.module.recent.RecentSessionManager;

/**
 * Entry point for the sticky-on-top settings of recent sessions, shared by the session settings
 * screens and the base activity.
 */
public class RecentSessionHelper {

    public static class Holder {
        public static final RecentSessionHelper INSTANCE = new RecentSessionHelper();
    }

    private RecentSessionHelper() {
    }

    /**
     * Binds the switch to the sticky state of the session; toggling it pins or unpins the session.
     */
    public void setupStickToggleCtrl(String sessionId, SessionTypeEnum sessionType, SwitchButton button) {
        RecentSessionManager.getInstance().bindSwitch(sessionId, sessionType, button);
    }

    /**
     * Asks the server for its pinned session list; the answer is merged by RecentSessionManager.
     */
    public void reloadTopSession() {
        FNHttpClient.getSessionTopList();
    }
}
