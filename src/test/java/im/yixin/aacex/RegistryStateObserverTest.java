/*
 * Checks that the observer copies the source registry's lifecycle onto a second registry coarsely:
 * creation puts the mirror straight into RESUMED, and only destruction moves it to DESTROYED.
 */
package im.yixin.aacex;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegistryStateObserverTest {

    @Test
    public void mirrorsCreateAsResumedAndDestroyAsDestroyed() {
        LifecycleHolder.RegistryOwner source = new LifecycleHolder.RegistryOwner();
        source.registry = new LifecycleRegistry(source);
        LifecycleHolder.RegistryOwner mirror = new LifecycleHolder.RegistryOwner();
        mirror.registry = new LifecycleRegistry(mirror);
        // The mirror is set on the field before the observer is added, so it is in place when the
        // first event arrives.
        RegistryStateObserver observer = new RegistryStateObserver();
        observer.registryOwner = mirror;
        source.registry.addObserver(observer);

        source.registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        assertEquals(Lifecycle.State.RESUMED, mirror.registry.getCurrentState());
        source.registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        source.registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        // Pause and stop of the source must not lower the mirror, which the assertion after stop
        // checks.
        source.registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        source.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        assertEquals(Lifecycle.State.RESUMED, mirror.registry.getCurrentState());
        // Destroy is the only event after create that the mirror is expected to follow here.
        source.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        assertEquals(Lifecycle.State.DESTROYED, mirror.registry.getCurrentState());
    }
}
