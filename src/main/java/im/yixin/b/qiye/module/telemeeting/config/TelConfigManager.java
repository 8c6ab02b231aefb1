/*
 * Keeps one shared copy of the user's telephone-conference settings and a queue of status hint
 * strings. reqMyConfig builds the request, and receiveMyConfig stores a successful response. The
 * stored response then answers the URL, running-conference and history queries, all of which
 * return null or false until a response has arrived. The hint queue stays while the running
 * conference id stays the same, and is cleared when that id changes or when setTelEnd is called.
 */
package im.yixin.b.qiye.module.telemeeting.config;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.tel.TelMyResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.LinkedList;
import java.util.Queue;

public class TelConfigManager {
    /**
     * Created lazily by getInstance with a null check, a lock on the class, and a second null
     * check inside the lock, so concurrent first calls create only one instance.
     */
    private static TelConfigManager configManager;
    /**
     * Last successful response. It stays null until receiveMyConfig stores one, and each getter
     * below checks for that.
     */
    private TelMyResInfo telMyResInfo;
    private int nowId;

    /**
     * Handed out by getStateHintQueue itself rather than a copy, so callers add to and read the
     * same queue that this class clears.
     */
    private Queue<String> stateHintQueue = new LinkedList<>();

    private TelConfigManager() {
    }

    public static TelConfigManager getInstance() {
        if (configManager == null) {
            synchronized (TelConfigManager.class) {
                if (configManager == null) {
                    configManager = new TelConfigManager();
                }
            }
        }
        return configManager;
    }

    public FNHttpsTrans reqMyConfig() {
        FNHttpsTrans trans = null;
        try {
            // The stored password is parsed as a long for the request. A parse or request
            // exception is printed and null is returned, so callers must handle a null
            // transaction.
            trans = FNHttpClient.telNowMy(Long.parseLong(AppState.getPassword()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trans;
    }

    public Queue<String> getStateHintQueue() {
        return stateHintQueue;
    }

    public void receiveMyConfig(FNHttpsTrans trans) {
        if (trans.isSuccess()) {
            TelMyResInfo telMyResInfo = (TelMyResInfo) trans.getResData();
            // A response with the same running id keeps the queued hints. For example, stored
            // nowId 5 and new nowId 5 keep them, while new nowId 7, or a first response, clears
            // the queue.
            if (this.telMyResInfo != null && this.telMyResInfo.getNowId() == telMyResInfo.getNowId()) {

            } else {
                stateHintQueue.clear();
            }
            // Replaced even when the id matches, so the URLs and flags always come from the latest
            // response.
            this.telMyResInfo = telMyResInfo;
        }
    }

    public String getChargeUrl() {
        if (telMyResInfo == null) {
            return null;
        }
        return telMyResInfo.getRemainingMinutesUrl();
    }

    public String getHelpUrl() {
        if (telMyResInfo == null) {
            return null;
        }
        return telMyResInfo.getHelpPage();
    }

    public TelMyResInfo getTelMyResInfo() {
        return telMyResInfo;
    }

    public void setTelEnd() {
        stateHintQueue.clear();
        if (telMyResInfo != null) {
            // Zeroing the id makes hasNowRunning false until a later response brings a nonzero id.
            telMyResInfo.setNowId(0L);
        }
    }

    public boolean hasNowRunning() {
        if (telMyResInfo == null) {
            return false;
        }
        // A nowId of 0 means no conference is running.
        return telMyResInfo.getNowId() != 0L;
    }

    public boolean hasHistory() {
        // Only the value 1 counts as having history.
        return telMyResInfo != null && telMyResInfo.getHasHistory() == 1;
    }
}
