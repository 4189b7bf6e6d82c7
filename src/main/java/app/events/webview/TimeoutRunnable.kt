package app.events.webview

import android.os.Handler
import android.util.Log

private const val LOG = "TimeoutHandler"

class TimeoutRunnable(private val client: BaseWebViewClient) : Runnable {
    internal val handler = Handler()

    private var _elapsedMs = TIMEOUT_INCREMENT.toInt()
    var elapsedMs: Int
        get() = _elapsedMs
        @Synchronized set(value) {
            _elapsedMs = value
        }

    override fun run() {
        val self = this
        Log.d(LOG, "Elapsed time:${self._elapsedMs}")

        val client = self.client
        val webView = client.webView

        if (self.elapsedMs >= MAX) {
            client.onLoadFailed(webView?.url ?: "Unknown URL", true, true)
            self.cancel()
        } else {
            self.elapsedMs += TIMEOUT_INCREMENT.toInt()
            self.handler.postDelayed(self, TIMEOUT_INCREMENT)
        }
    }

    fun cancel() {
        val self = this
        self.handler.removeCallbacks(self)
        self._elapsedMs = 0
    }

    companion object {
        const val TIMEOUT_INCREMENT = 10000L;
        const val MAX: Long = 60000
    }

}
