/*
 * Dagger bindings for app-wide services, binding each interface to one concrete class and building
 * a new instance on every request, since no provider is scoped. The one-time-password source is
 * built from the event bus, data repository and clock sync. The network time fetcher is built from
 * the HTTP client and URL generator. Those inputs, and the Context that ClockSync takes, must
 * therefore be bound elsewhere in the graph.
 */
package app.di

import android.app.Application
import android.content.Context
import app.events.EventBus2
import app.repository.DataRepository
import app.settings.ConfigProvider
import app.settings.DefaultNetworkTimeParser
import app.settings.PreferencesManager
import app.settings.SharedPreferencesProvider
import app.settings.UrlGenerator
import app.totp.ClockSync
import app.totp.NetworkTimeFetcher
import app.totp.OtpProvider
import app.totp.OtpSource
import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient

@Module
class AppModule(@JvmField val application: Application) {
    @Provides
    fun providePreferencesManager(): PreferencesManager = SharedPreferencesProvider()

    @Provides
    fun provideUrlConfig(): ConfigProvider = DefaultNetworkTimeParser()

    @Provides
    fun provideTotpClock(context: Context, preferencesManager: PreferencesManager): ClockSync =
            ClockSync(context, preferencesManager)

    @Provides
    fun provideTotpGenerator(eventBus: EventBus2, dataRepository: DataRepository, totpClock: ClockSync): OtpSource =
            OtpProvider(eventBus, dataRepository, totpClock)

    @Provides
    fun provideApiClient(httpClient: OkHttpClient, urlGenerator: UrlGenerator): NetworkTimeFetcher = NetworkTimeFetcher(httpClient, urlGenerator)
}
