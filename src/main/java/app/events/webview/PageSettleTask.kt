/*
 * Posted 200 ms after onPageFinished, with webView and url assigned first because they are
 * lateinit. If no new load started and no error was marked, it stops the timeout and reports the
 * settled page.
 */
package app.events.webview

import android.webkit.WebView

class PageSettleTask(private val client: BaseWebViewClient) : Runnable {
    lateinit var webView: WebView;
    lateinit var url: String;

    override fun run() {
        if (!client.loading && !client.hasError) {
            client.timeoutHandler.cancel()
            client.handleUrl(webView, url)
            client.onPageSettled(webView, url)
        }
    }
}
