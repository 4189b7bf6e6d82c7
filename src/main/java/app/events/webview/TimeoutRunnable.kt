/*
 * Ticks every 10 seconds while a page loads, adding 10000 ms to the elapsed count each time. Once
 * the count reaches MAX, it reports a retryable timeout through onLoadFailed. cancel removes
 * pending ticks and zeroes the count, so each onPageStarted restarts the timer from zero.
 */
package app.events.webview

import android.os.Handler
import android.util.Log

private const val LOG = "TimeoutHandler"

class TimeoutRunnable(private val client: BaseWebViewClient) : Runnable {
    internal val handler = Handler()

    /**
     * Starts at 10000, but onPageStarted calls cancel before the first post, so counting actually
     * begins at 0.
     */
    private var _elapsedMs = TIMEOUT_INCREMENT.toInt()
    var elapsedMs: Int
        get() = _elapsedMs
        @Synchronized set(value) {
            _elapsedMs = value
        }

    override fun run() {
        Log.d(LOG, "Elapsed time:${_elapsedMs}")

        val webView = client.webView

        if (elapsedMs >= MAX) {
            // Falls back to "Unknown URL" when the client has not yet recorded a view or the view
            // has no url.
            client.onLoadFailed(webView?.url ?: "Unknown URL", true, true)
            cancel()
        } else {
            elapsedMs += TIMEOUT_INCREMENT.toInt()
            handler.postDelayed(this, TIMEOUT_INCREMENT)
        }
    }

    fun cancel() {
        handler.removeCallbacks(this)
        _elapsedMs = 0
    }

    companion object {
        const val TIMEOUT_INCREMENT = 10000L;
        const val MAX: Long = 60000
    }

}
