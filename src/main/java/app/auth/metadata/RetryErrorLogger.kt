/*
 * Logs each fetch error with its attempt number, then pairs them, attempt first, so
 * RetryDelayFunction can choose between a delay and failure.
 */
package app.auth.metadata

import android.util.Log
import io.reactivex.functions.BiFunction

object RetryErrorLogger : BiFunction<Throwable, Int, Pair<Int, Throwable>>
{
    @Throws(Exception::class)
    override fun apply(throwable: Throwable, retryAttempt: Int): Pair<Int, Throwable> {
        Log.d("DefaultMyGovRepo","Encountered an error ('"+throwable.message+"') while fetching remote meta data. Retry attempt #"+retryAttempt+".")
        return Pair(retryAttempt,throwable)
    }
}
