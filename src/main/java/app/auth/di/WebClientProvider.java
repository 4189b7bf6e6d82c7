package app.auth.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import h.w;

/**
 * Dagger factory that hands out the module's w on each get().
 */
public final class WebClientProvider implements Factory<w> {
    public final NetworkModule module;

    public WebClientProvider(NetworkModule module) {
        this.module = module;
    }

    @Override
    public w get() {
        w provideHttpClient = this.module.provideHttpClient();
        // A null from the module fails here with this message instead of reaching whoever injects
        // w.
        Preconditions.checkNotNull(provideHttpClient, "Cannot return null from a non-@Nullable @Provides method");
        return provideHttpClient;
    }
}
