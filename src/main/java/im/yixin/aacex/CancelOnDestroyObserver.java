/*
 * Cancels a CountDownTimer when a lifecycle reports ON_DESTROY, then unregisters itself from that
 * owner's lifecycle so no further events reach it; other events are ignored.
 */
package im.yixin.aacex;

import android.os.CountDownTimer;

import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

class CancelOnDestroyObserver implements GenericLifecycleObserver {

    /**
     * Both fields must be set before any event arrives.
     */
    CountDownTimer timer;
    LifecycleOwner lifecycleOwner;

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            timer.cancel();
            lifecycleOwner.getLifecycle().removeObserver(this);
        }
    }
}
