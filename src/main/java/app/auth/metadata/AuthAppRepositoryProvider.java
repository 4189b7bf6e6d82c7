/*
 * Dagger factory for the metadata repository. Each get() pulls the clock sync, network time
 * fetcher, HTTP client, preferences manager, URL generator, data repository, key store manager and
 * config provider from their providers, then passes them to the module's create method. Nothing is
 * cached here, so whether an input is shared depends on how the component wrapped its provider. A
 * null from create is stopped before it reaches whoever injects the repository.
 */
package app.auth.metadata;

import app.keystore.KeyStoreManager;
import app.repository.DataRepository;
import app.settings.ConfigProvider;
import app.settings.PreferencesManager;
import app.settings.UrlGenerator;
import app.totp.ClockSync;
import app.totp.NetworkTimeFetcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Builds the repository through AuthAppRepositoryFactory, in the order of its create method.
 */
public final class AuthAppRepositoryProvider implements Factory<AuthAppRepository> {
  public final AuthAppRepositoryFactory module;

  public final Provider<ClockSync> clockSyncProvider;

  public final Provider<NetworkTimeFetcher> timeFetcherProvider;

  public final Provider<OkHttpClient> httpClientProvider;

  public final Provider<PreferencesManager> preferencesManagerProvider;

  public final Provider<UrlGenerator> urlGeneratorProvider;

  public final Provider<DataRepository> dataRepositoryProvider;

  public final Provider<KeyStoreManager> keyStoreManagerProvider;

  public final Provider<ConfigProvider> configProvider;

  public AuthAppRepositoryProvider(AuthAppRepositoryFactory module,
      Provider<ClockSync> clockSyncProvider, Provider<NetworkTimeFetcher> timeFetcherProvider,
      Provider<OkHttpClient> httpClientProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<UrlGenerator> urlGeneratorProvider, Provider<DataRepository> dataRepositoryProvider,
      Provider<KeyStoreManager> keyStoreManagerProvider, Provider<ConfigProvider> configProvider) {
    this.module = module;
    this.clockSyncProvider = clockSyncProvider;
    this.timeFetcherProvider = timeFetcherProvider;
    this.httpClientProvider = httpClientProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.urlGeneratorProvider = urlGeneratorProvider;
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.keyStoreManagerProvider = keyStoreManagerProvider;
    this.configProvider = configProvider;
  }

  @Override
  public AuthAppRepository get() {
    // The providers' get() calls run left to right in argument order, so any provider that builds
    // on first use does that work here, before create runs.
    AuthAppRepository repository = module.create(clockSyncProvider.get(), timeFetcherProvider.get(),
        httpClientProvider.get(), preferencesManagerProvider.get(), urlGeneratorProvider.get(),
        dataRepositoryProvider.get(), keyStoreManagerProvider.get(), configProvider.get());
    // Preconditions throws a NullPointerException with this message when create returns null.
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable @Provides method");
    return repository;
  }
}
