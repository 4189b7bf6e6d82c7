package app.di;

import okhttp3.OkHttpClient;

import app.settings.UrlGenerator;
import app.totp.NetworkTimeFetcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the time fetcher from a client and a URL generator, pulling both from their providers on
 * each call.
 */
public final class CryptoManagerProvider implements Factory<NetworkTimeFetcher> {
  public final AppModule module;

  public final Provider<OkHttpClient> clientProvider;

  public final Provider<UrlGenerator> storeProvider;

  public CryptoManagerProvider(AppModule module, Provider<OkHttpClient> clientProvider,
      Provider<UrlGenerator> storeProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public NetworkTimeFetcher get() {
    // The component wraps this in DoubleCheck, so it runs once per component. A null result
    // throws.
    NetworkTimeFetcher fetcher = module.provideApiClient(clientProvider.get(), storeProvider.get());
    Preconditions.checkNotNull(fetcher, "Cannot return null from a non-@Nullable @Provides method");
    return fetcher;
  }
}
