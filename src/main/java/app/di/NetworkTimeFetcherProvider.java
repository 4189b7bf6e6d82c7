/*
 * Builds a NetworkTimeFetcher through AppModule.provideApiClient from an OkHttpClient and a
 * UrlGenerator; a null result throws NullPointerException. Both inputs come from uncached
 * providers in AppComponentImpl, but this factory is cached there, so each input is requested only
 * once.
 */
package app.di;

import okhttp3.OkHttpClient;

import app.settings.UrlGenerator;
import app.totp.NetworkTimeFetcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkTimeFetcherProvider implements Factory<NetworkTimeFetcher> {
  public final AppModule module;

  public final Provider<OkHttpClient> clientProvider;

  public final Provider<UrlGenerator> urlGeneratorProvider;

  public NetworkTimeFetcherProvider(AppModule module, Provider<OkHttpClient> clientProvider,
      Provider<UrlGenerator> urlGeneratorProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.urlGeneratorProvider = urlGeneratorProvider;
  }

  @Override
  public NetworkTimeFetcher get() {
    NetworkTimeFetcher fetcher = module.provideApiClient(clientProvider.get(), urlGeneratorProvider.get());
    Preconditions.checkNotNull(fetcher, "Cannot return null from a non-@Nullable @Provides method");
    return fetcher;
  }
}
