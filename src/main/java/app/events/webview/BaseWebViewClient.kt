/*
 * Tracks a WebView page load and turns its callbacks into three hooks for subclasses: handleUrl,
 * onPageSettled and onLoadFailed. onPageStarted clears the error flag and starts TimeoutRunnable.
 * onReceivedError classifies network failures as retryable. onPageFinished schedules a
 * PageSettleTask, which calls back into the client once loading has stopped without error. The
 * client, the timeout runnable and the settle task share the webView, loading and hasError fields
 * and both Handlers, so all of these callbacks are expected on the thread that created the client.
 */
package app.events.webview

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

private const val LOG = "AbstractMyGovWebViewCli"

abstract class BaseWebViewClient(private val ignoreSslErrors: Boolean) : WebViewClient() {
    /**
     * Holds the last WebView seen in any callback. TimeoutRunnable reads its url when it reports a
     * timeout.
     */
    var webView: WebView? = null

    /**
     * hasError and loading are read by PageSettleTask to decide whether a finished page counts as
     * settled.
     */
    var hasError = false
    var loading = false

    val timeoutHandler = TimeoutRunnable(this)
    val pageSettleTask = PageSettleTask(this)
    /**
     * Handler() binds to the creating thread's Looper, so the client must be built on a thread
     * that has one.
     */
    val handler = Handler()

    override fun onPageStarted(view: WebView, url: String, fav: Bitmap?) {
        Log.d(LOG, "onPageStarted: url - $url")

        webView = view
        loading = true

        super.onPageStarted(view, url, fav)

        hasError = false;
        // cancel zeroes the elapsed count before the first tick is posted. The ticks then run at
        // 10, 20 … 60 s, raising the count to 60000, and the seventh tick at about 70 s reports
        // the timeout.
        timeoutHandler.cancel()
        timeoutHandler.handler.postDelayed(timeoutHandler, 10000L)

        Log.d(LOG, "onPageStarted: finished url - ${url}")
    }

    override fun onReceivedError(
        view: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {
        Log.e(LOG, String.format("%1\$d - %2\$s, %3\$s", errorCode, description, failingUrl))

        webView = view
        timeoutHandler.cancel()
        // retry is true only when the description names one of these transient network failures.
        // An empty description never counts as retryable.
        val retry =
            if (!TextUtils.isEmpty(description)) { // network errors that can be retried
                description.contains("ERR_CONNECTION_TIMED_OUT") ||
                        description.contains("ERR_TIMED_OUT") ||
                        description.contains("ERR_NAME_NOT_RESOLVED") ||
                        description.contains("ERR_EMPTY_RESPONSE") ||
                        description.contains("A network error occurred")
            } else {
                false
            }

        // The subclass decides whether the failure marks the page as errored. hasError was cleared
        // in onPageStarted, so a false return leaves the page eligible to settle.
        if (onLoadFailed(failingUrl, false, retry)) {
            hasError = true;
        }

        if (hasError) {
            Log.e(LOG, "Receieved an error while loading :${failingUrl}")
            super.onReceivedError(view, errorCode, description, failingUrl)
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        Log.d(LOG, "onPageFinished: url - $url")

        webView = view
        loading = false

        // Debounces repeated finish callbacks: each one drops the pending settle task and
        // reschedules it 200 ms later, so only the last finish in a burst runs the task.
        handler.removeCallbacks(pageSettleTask)
        pageSettleTask.webView = view
        pageSettleTask.url = url
        handler.postDelayed(pageSettleTask, 200L)

        super.onPageFinished(view, url)
    }

    override fun onReceivedSslError(
        view: WebView,
        handler: SslErrorHandler,
        error: SslError
    ) {
        webView = view
        timeoutHandler.cancel()
        if (ignoreSslErrors) {
            // An invalid certificate is never passed, even with the flag: the load is cancelled.
            handler.cancel()
        } else {
            super.onReceivedSslError(view, handler, error)
        }
    }

    /**
     * Both intercept overloads only record the view and return the default response, so every
     * request loads normally.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        val url = request.url.toString()
        Log.d(LOG, "shouldInterceptRequest(21) : url - ${request.url}")
        webView = view;
        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
        Log.d(LOG, "shouldInterceptRequest : url - ${url}")
        webView = view;
        return super.shouldInterceptRequest(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        Log.d(LOG, "shouldOverrideUrlLoading: url - $url")
        webView = view

        // A true result from handleUrl tells the WebView not to load the URL itself.
        return handleUrl(view, url)

    }

    /**
     * handleUrl is also called by PageSettleTask after a page settles, and that call ignores the
     * return value.
     */
    abstract fun handleUrl(view: WebView, url: String): Boolean
    abstract fun onPageSettled(view: WebView, url: String)
    /**
     * timeout is true only when TimeoutRunnable calls this. A true return marks hasError, but only
     * for calls from onReceivedError.
     */
    abstract fun onLoadFailed(
        failingUrl: String,
        timeout: Boolean,
        canRetry: Boolean
    ): Boolean
}
