/*
 * Supplies the dependency graph with a Boolean that is always false and an HTTP client whose
 * connect, read and write timeouts are each 30 seconds.
 */
package app.auth.di

import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

@Module
class NetworkModule {

    @Provides
    fun isLoggingEnabled(): Boolean = false

    @Provides
    fun provideHttpClient(
): OkHttpClient
    {
        // retryOnConnectionFailure(true) lets the client retry a request after a failed
        // connection.
        val httpBuilder = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
        return httpBuilder.build()
    }
}
