/*
 * Binds the data repository to a shared-secret store that combines the preferences manager with
 * the key store manager, building a new instance for each request.
 */
package app.di

import app.keystore.KeyStoreManager
import app.repository.DataRepository
import app.repository.SharedSecretRepository
import app.settings.PreferencesManager
import dagger.Module
import dagger.Provides

@Module
class RepositoryModule {
    @Provides
    fun provideRepository(
            preferencesManager: PreferencesManager,
            keyStoreManager: KeyStoreManager
    ):
            DataRepository =
            SharedSecretRepository(preferencesManager, keyStoreManager)
}
