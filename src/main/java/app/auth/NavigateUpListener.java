/*
 * Adapts a Kotlin no-argument Boolean function to the navigation library's navigate-up listener
 * interface.
 */
package app.auth;

import androidx.navigation.ui.AppBarConfiguration;

import kotlin.jvm.functions.Function0;

public final class NavigateUpListener implements AppBarConfiguration.OnNavigateUpListener {
    public final Function0<Boolean> callback;

    public NavigateUpListener(Function0<Boolean> callback) {
        this.callback = callback;
    }

    // Delegates the navigate-up decision to the wrapped callback.
    @Override
    public boolean onNavigateUp() {
        // The Boolean is unboxed on return, so a callback that yields null throws
        // NullPointerException here.
        return callback.invoke();
    }
}
