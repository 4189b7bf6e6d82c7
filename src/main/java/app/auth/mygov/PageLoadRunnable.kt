/*
 * Loads the given URL into the web view each time it runs, so it must run on the UI thread.
 */
package app.auth.mygov

import android.webkit.WebView

class PageLoadRunnable(private val webView: WebView, private val url: String) : Runnable {
    override fun run() {
        webView.loadUrl(url)
    }
}
