/*
 * Builds a DataRepository through RepositoryModule.provideRepository, passing a PreferencesManager
 * first and a KeyStoreManager second, both drawn on each get; a null result throws
 * NullPointerException.
 */
package app.di;

import app.keystore.KeyStoreManager;
import app.repository.DataRepository;
import app.settings.PreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataRepositoryProvider implements Factory<DataRepository> {
  public final RepositoryModule viewModelModule;

  /**
   * Supplies the PreferencesManager, the first argument to provideRepository.
   */
  public final Provider<PreferencesManager> keyStoreProvider;

  /**
   * Supplies the KeyStoreManager, the second argument to provideRepository.
   */
  public final Provider<KeyStoreManager> storageProvider;

  public DataRepositoryProvider(RepositoryModule viewModelModule,
      Provider<PreferencesManager> keyStoreProvider, Provider<KeyStoreManager> storageProvider) {
    this.viewModelModule = viewModelModule;
    this.keyStoreProvider = keyStoreProvider;
    this.storageProvider = storageProvider;
  }

  @Override
  public DataRepository get() {
    DataRepository repository = viewModelModule.provideRepository(keyStoreProvider.get(), storageProvider.get());
    Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable @Provides method");
    return repository;
  }
}
