package app.authcode

import android.util.Log
import au.gov.welsarix.centrelink.mygovauthenticator.viewmodels.MyGovCodeGeneratorViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.pow

class ClockSyncCoroutine(private val viewModel: MyGovCodeGeneratorViewModel) {
    fun run() {
        GlobalScope.launch(Dispatchers.IO) {
            val maxRetryAttempts = 5
            for (attempt in 1..maxRetryAttempts) {
                Log.d("MyGovCodeGeneratorVM", "Synchronise clocks attempt #$attempt")

                if (viewModel.repository.syncNetworkTime()) {
                    break
                }
                // True only for the last attempt, so attempts 1 to 4 are followed by a wait: 2, 4, 8
                // and 16 seconds.
                if (attempt >= maxRetryAttempts) {
                    Log.w("MyGovCodeGeneratorVM", "Maximum retry attempts exceeded to synchronise clocks")
                } else {
                    // Exponential back-off: wait 2^attempt seconds before the next attempt
                    val nextDelay = 2.0.pow(attempt).toLong()
                    Log.d("MyGovCodeGeneratorVM", "Delaying by $nextDelay seconds")
                    // delay takes milliseconds.
                    delay(1000 * nextDelay)
                }
            }
        }
    }
}
