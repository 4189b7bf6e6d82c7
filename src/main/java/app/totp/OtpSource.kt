/*
 * Turns a shared secret, possibly null, into an optional code, streams codes through a replay
 * subject, and streams the seconds until expiry.
 */
package app.totp

import app.auth.model2.SharedSecret
import app.auth.model2.TotpCredentials
import com.google.common.base.Optional
import io.reactivex.Observable
import io.reactivex.subjects.ReplaySubject

interface OtpSource {
    fun getToken(sharedSecret: SharedSecret?): Optional<TotpCredentials>

    fun tokenStream(): ReplaySubject<TotpCredentials>

    fun secondsUntilExpiryStream(): Observable<Int>
}
