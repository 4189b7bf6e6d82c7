/*
 * Sends WebView console output to the Android log and posts a ConsoleErrorEvent on the bus for
 * error-level messages. It also logs when load progress is exactly 0 or 100.
 */
package app.events.webview

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.events.EventBus2
import app.events.message.ConsoleErrorEvent

class LoggingChromeClient(private val eventBus: EventBus2) : WebChromeClient() {

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            Log.e(
                "DhsCommonChromeClient",
                "${consoleMessage.message()} - ${consoleMessage.lineNumber()}"
            )
            eventBus.post(ConsoleErrorEvent(consoleMessage.message()))
        } else {
            Log.d(
                "DhsCommonChromeClient",
                "${consoleMessage.message()} - ${consoleMessage.lineNumber()}"
            )
        }
        // Returning true reports the message as handled, so the WebView does not log it again
        // itself.
        return true
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {

        // Intermediate progress values fall through without logging.
        when (newProgress) {
            0 -> log("Started Loading")
            100 -> log("Finished Loading")
        }
        super.onProgressChanged(view, newProgress)
    }

    private fun log(message: String) {
        Log.d("DhsCommonChromeClient", message)
    }
}
