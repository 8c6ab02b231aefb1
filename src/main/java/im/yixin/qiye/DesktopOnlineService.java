package im.yixin.qiye;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.OnlineClient;

import java.util.List;

/**
 * Local service (see LocalService) that follows this account's other online clients, as the SDK
 * reports them, and tells the chat screens whether a desktop client (PC or web) is online. While
 * one is, calls are taken on the desktop and the message actions follow that state.
 */
public class DesktopOnlineService {

    private static final int CLIENT_PC = 4;
    private static final int CLIENT_WEB = 16;

    private volatile boolean desktopOnline = false;

    private final Observer<List<OnlineClient>> clientsObserver = new Observer<List<OnlineClient>>() {
        @Override
        public void onEvent(List<OnlineClient> onlineClients) {
            boolean desktop = false;
            if (onlineClients != null) {
                for (OnlineClient client : onlineClients) {
                    if (client != null && (client.getClientType() == CLIENT_PC || client.getClientType() == CLIENT_WEB)) {
                        desktop = true;
                        break;
                    }
                }
            }
            desktopOnline = desktop;
        }
    };

    public DesktopOnlineService() {
        NIMClient.getService(AuthServiceObserver.class).observeOtherClients(clientsObserver, true);
    }

    public boolean isDesktopOnline() {
        return desktopOnline;
    }

    public boolean isDesktopRestricted() {
        return desktopOnline;
    }

    public boolean isVideoCallDisabled() {
        return desktopOnline;
    }

    public boolean isAudioCallDisabled() {
        return desktopOnline;
    }
}
