package app.auth.metadata

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

object RetryDelayFunction : Function<Pair<Int, Throwable>, Flowable<Int>>
{
    @Throws(Exception::class)
    override fun apply(pair : Pair<Int, Throwable>) : Flowable<Int>
    {
        val retryAttempt = pair.first
        val error = pair.second

        val result : Flowable<Int>

        // Maximum retry attempts.
        //
        // This is actually defined in the setup of the retry, not here.
        val maxRetries = 5

        // Attempt 5 re-emits the error, which ends the retries.
        if (retryAttempt >= maxRetries)
        {
            result = Single.error<Int>(error).toFlowable()
        }
        else
        {
            // Retry after a delay that grows with the attempt number.
            result = Observable.just(1)
                .delay((retryAttempt*2).toLong(), TimeUnit.SECONDS)
                .toFlowable(BackpressureStrategy.BUFFER)
        }

        return result
    }
}
