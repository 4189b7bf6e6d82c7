/*
 * Offers static default bodies for the six lifecycle callbacks. Each one ignores its observer and
 * owner and returns at once, so calling any of them has no effect.
 */
package app.lifecycle;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleDefaults {

    /**
     * Like the five methods below it, this takes the observer first and then the owner.
     */
    public static void onCreate(DefaultLifecycleObserver observer,
                                LifecycleOwner owner) {
    }

    public static void onStart(DefaultLifecycleObserver observer,
                               LifecycleOwner owner) {
    }

    public static void onResume(DefaultLifecycleObserver observer,
                                LifecycleOwner owner) {
    }

    public static void onPause(DefaultLifecycleObserver observer,
                               LifecycleOwner owner) {
    }

    public static void onStop(DefaultLifecycleObserver observer,
                              LifecycleOwner owner) {
    }

    public static void onDestroy(DefaultLifecycleObserver observer,
                                 LifecycleOwner owner) {
    }
}
