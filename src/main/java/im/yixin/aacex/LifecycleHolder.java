/*
 * Defines a nested LifecycleOwner that reports the LifecycleRegistry stored in its field.
 */
package im.yixin.aacex;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public class LifecycleHolder {

    static class RegistryOwner implements LifecycleOwner {

        /**
         * Null until assigned; getLifecycle returns it as-is.
         */
        LifecycleRegistry registry;

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }


}
