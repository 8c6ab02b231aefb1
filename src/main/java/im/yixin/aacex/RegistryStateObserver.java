/*
 * Mirrors another lifecycle onto a RegistryOwner's registry: ON_CREATE jumps it straight to
 * RESUMED, ON_DESTROY marks it DESTROYED, and all other events leave it unchanged.
 */
package im.yixin.aacex;

import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

class RegistryStateObserver implements GenericLifecycleObserver {

    /**
     * Must be set, with its registry, before events arrive.
     */
    LifecycleHolder.RegistryOwner registryOwner;

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE: {
                registryOwner.registry.markState(Lifecycle.State.RESUMED);
            }
            break;

            case ON_DESTROY: {
                registryOwner.registry.markState(Lifecycle.State.DESTROYED);
            }
        }
    }

}
