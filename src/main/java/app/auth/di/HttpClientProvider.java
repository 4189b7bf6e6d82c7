package app.auth.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

/**
 * Dagger factory that hands out the module's OkHttpClient on each get().
 */
public final class HttpClientProvider implements Factory<OkHttpClient> {
    public final NetworkModule module;

    public HttpClientProvider(NetworkModule module) {
        this.module = module;
    }

    @Override
    public OkHttpClient get() {
        OkHttpClient provideHttpClient = this.module.provideHttpClient();
        // A null from the module fails here with this message instead of reaching whoever injects
        // the client.
        Preconditions.checkNotNull(provideHttpClient, "Cannot return null from a non-@Nullable @Provides method");
        return provideHttpClient;
    }
}
