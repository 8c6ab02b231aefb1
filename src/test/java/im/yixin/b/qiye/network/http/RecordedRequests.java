package im.yixin.b.qiye.network.http;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteResultHandler;
import im.yixin.qiye.common.util.RemoteUtils;

/**
 * For screen tests: there is no server here, so the network is off and every request the app sends comes back
 * at once as "no network" through the app's result dispatcher, where this records it. A test then hands the
 * app a server reply on that same request, the way the app's HTTP task does when one arrives.
 */
public final class RecordedRequests {

    private final List<Remote> remotes = new ArrayList<>();
    private final Handler recorder = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            remotes.add((Remote) msg.obj);
        }
    };

    private final ConnectivityManager connectivity =
            RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();

    public RecordedRequests() {
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RemoteResultHandler.getInstance().getManager().addHandler(recorder);
    }

    /** Stops recording and turns the network back on. */
    public void stop() {
        RemoteResultHandler.getInstance().getManager().removeHandler(recorder);
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }

    /** The last request sent with this action, or null. */
    @SuppressWarnings("unchecked")
    public <T extends FNHttpsTrans> T last(int action) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = remotes.size() - 1; i >= 0; i--) {
            if (remotes.get(i).getAction() == action && remotes.get(i).getPayload() instanceof FNHttpsTrans) {
                return (T) remotes.get(i).getPayload();
            }
        }
        return null;
    }

    /** Hands the app the server's successful reply to trans. */
    public static void reply(FNHttpsTrans trans, Serializable resData) {
        reply(trans, 200, resData);
    }

    public static void reply(FNHttpsTrans trans, int code, Serializable resData) {
        trans.setResCode(code);
        trans.setResData(resData);
        RemoteUtils.dispatchRemote(trans.toRemote(), trans.needPreDo());
        settle();
    }

    /** Lets the background dispatch and the main looper finish their work. */
    public static void settle() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
