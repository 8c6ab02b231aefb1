/*
 * Gives a view model the app's remotes while it lives. The receiver binds when the model is built
 * and unbinds in onCleared, and it passes each remote to onReceiveRemote, which subclasses
 * override.
 */
package im.yixin.b.qiye.application;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteReceiver;

/**
 * A view model that receives the app's remotes (server replies and pushes) while it lives.
 */
public class FNViewModel extends AndroidViewModel {

    private final RemoteReceiver receiver = new RemoteReceiver() {
        @Override
        public void onReceive(Remote remote) {
            onReceiveRemote(remote);
        }
    };

    public FNViewModel(Application application) {
        super(application);
        receiver.bind(true);
    }

    public void onReceiveRemote(Remote remote) {
    }

    @Override
    protected void onCleared() {
        receiver.bind(false);
        super.onCleared();
    }
}
