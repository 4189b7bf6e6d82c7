/*
 * Builds the key store manager from an AES key algorithm and the "AES/CBC/PKCS5Padding" cipher
 * transformation. Both are plain Strings, so the kALG and cTYPE qualifiers are what keep Dagger
 * from mixing them up, and they must match the names on the manager's parameters.
 */
package app.di

import android.content.Context
import android.security.keystore.KeyProperties
import app.keystore.EncryptedKeyStore
import app.keystore.KeyStoreManager
import app.settings.PreferencesManager
import dagger.Module
import dagger.Provides
import javax.inject.Named

@Module
class CipherModule {
    @Provides
    fun provideKeyStoreManager(
        context: Context,
        preferencesManager: PreferencesManager,
        @Named("kALG") keyGeneratorAlgorithm: String,
        @Named("cTYPE") cipherAlgorithm: String
    ): KeyStoreManager =
        EncryptedKeyStore(context, preferencesManager, keyGeneratorAlgorithm, cipherAlgorithm)

    @Named("kALG")
    @Provides
    fun getCipherAlgorithm(): String = KeyProperties.KEY_ALGORITHM_AES

    @Named("cTYPE")
    @Provides
    fun getCipherTransformation(): String =
        "AES/CBC/PKCS5Padding"
}
