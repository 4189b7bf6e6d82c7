/*
 * Builds a KeyStoreManager through CipherModule from a Context, a PreferencesManager and two
 * strings, drawing all four from their providers on each get; a null result throws
 * NullPointerException.
 */
package app.di;

import android.content.Context;

import app.keystore.KeyStoreManager;
import app.settings.PreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class KeyStoreManagerProvider implements Factory<KeyStoreManager> {
  public final CipherModule module;

  public final Provider<Context> contextProvider;

  public final Provider<PreferencesManager> storeProvider;

  /**
   * AppComponentImpl fills this slot with the cipher algorithm provider.
   */
  public final Provider<String> keyProvider;

  /**
   * AppComponentImpl fills this slot with the cipher transformation provider.
   */
  public final Provider<String> secretProvider;

  public KeyStoreManagerProvider(CipherModule module, Provider<Context> contextProvider,
      Provider<PreferencesManager> storeProvider, Provider<String> keyProvider,
      Provider<String> secretProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.storeProvider = storeProvider;
    this.keyProvider = keyProvider;
    this.secretProvider = secretProvider;
  }

  @Override
  public KeyStoreManager get() {
    KeyStoreManager keyStoreManager = module.provideKeyStoreManager(contextProvider.get(), storeProvider.get(), keyProvider.get(), secretProvider.get());
    Preconditions.checkNotNull(keyStoreManager, "Cannot return null from a non-@Nullable @Provides method");
    return keyStoreManager;
  }
}
