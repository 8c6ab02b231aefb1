/*
 * Checks that the observer cancels a count-down timer when its lifecycle owner is destroyed, and
 * not before. The paused main looper is advanced by hand, so ticks happen in fake time.
 */
package im.yixin.aacex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.CountDownTimer;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CancelOnDestroyObserverTest {

    @Test
    public void timerRunsUntilTheOwnerIsDestroyed() {
        LifecycleHolder.RegistryOwner owner = new LifecycleHolder.RegistryOwner();
        owner.registry = new LifecycleRegistry(owner);
        // A one-element array, because the anonymous timer may only capture effectively final
        // locals.
        int[] ticks = {0};
        CountDownTimer timer = new CountDownTimer(10_000, 1_000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ticks[0]++;
            }

            @Override
            public void onFinish() {
                // Adding 100 makes a finish show apart from plain ticks.
                ticks[0] += 100;
            }
        };
        CancelOnDestroyObserver observer = new CancelOnDestroyObserver();
        observer.timer = timer;
        observer.lifecycleOwner = owner;
        owner.registry.addObserver(observer);

        timer.start();
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        // 2.5 s at a 1 s interval leaves room for at least one tick while the owner is resumed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_500));
        int beforeDestroy = ticks[0];
        assertTrue(beforeDestroy > 0);

        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        // 20 s runs past the timer's 10 s end, so an uncancelled timer would add both ticks and
        // the 100 of onFinish; an unchanged count proves that neither came.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20_000));
        assertEquals(beforeDestroy, ticks[0]);
    }
}
