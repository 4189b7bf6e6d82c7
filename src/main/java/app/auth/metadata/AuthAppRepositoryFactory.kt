/*
 * Builds the repository by passing each dependency unchanged, in the same order, to
 * AuthAppRepositoryImpl and returning it typed as the AuthAppRepository interface.
 */
package app.auth.metadata

import app.keystore.KeyStoreManager
import app.repository.DataRepository
import app.settings.ConfigProvider
import app.settings.PreferencesManager
import app.settings.UrlGenerator
import app.totp.ClockSync
import app.totp.NetworkTimeFetcher
import okhttp3.OkHttpClient

class AuthAppRepositoryFactory
{
    fun create(
        totpClock: ClockSync,
        networkTimeProvider: NetworkTimeFetcher,
        httpClient: OkHttpClient,
        preferencesManager: PreferencesManager,
        urlGenerator: UrlGenerator,
        dataRepository: DataRepository,
        keyStoreManager: KeyStoreManager,
        networkTimeServerResponseParser : ConfigProvider
        ): AuthAppRepository
    {
        // The last argument is the ConfigProvider whose parseServerTime is what syncNetworkTime
        // uses to turn a raw network time response into milliseconds.
        return AuthAppRepositoryImpl(
            totpClock,
            networkTimeProvider,
            httpClient,
            preferencesManager,
            urlGenerator,
            dataRepository,
            keyStoreManager,
            networkTimeServerResponseParser
        )
    }
}
