package app.events.webview

import android.webkit.WebView

class PageSettleTask(private val client: BaseWebViewClient) : Runnable {
    lateinit var webView: WebView;
    lateinit var url: String;

    override fun run() {
        val self = this
        val client = self.client
        if (!client.loading && !client.hasError) {
            client.timeoutHandler.cancel()
            client.handleUrl(self.webView, self.url)
            client.onPageSettled(self.webView, self.url)
        }
    }
}
