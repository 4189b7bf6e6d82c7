package app.auth.metadata

import android.content.Context
import io.reactivex.Observable
import io.reactivex.Single

interface AuthAppRepository {
    /**
     * Emits true when a shared secret and its keystore file are both present.
     */
    fun isKeyStoreReady(context: Context): Single<Boolean>

    /**
     * Emits whether this app version is below the minimum the server's metadata asks for.
     */
    fun fetchMetaData(context: Context): Observable<Boolean>

    fun syncNetworkTime(): Boolean
}
