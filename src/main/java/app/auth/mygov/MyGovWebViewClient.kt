/*
 * Runs a WebView sign-in flow that watches each navigation, lets only pages on the configured base
 * server load, and intercepts the OAuth redirect URL. On the redirect it posts known error codes
 * to the event bus. Otherwise it checks the returned state against the stored one, clears cookies
 * and hands the authorisation code to TokenUrlCallable on an io thread, mapping the response
 * through AccessTokenFunction. Page start, finish and failure callbacks post BoolFlag events and
 * show the WebView's parent. The navigating flag is set in shouldOverrideUrlLoading and cleared in
 * onPageFinished, and it decides whether onPageStarted shows the parent.
 */
package app.auth.mygov

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import app.auth.webview.result.FailureReason
import app.auth.webview.result.BoolFlag
import app.events.EventBus2
import app.events.message.AlertEvent
import app.events.webview.BaseWebViewClient
import app.auth.model.ErrorDialogEvent
import au.gov.welsarix.centrelink.mygovauthenticator.R
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/**
 * The context is read only in init, for strings. The OkHttp client and event bus go to the
 * TokenUrlCallable built there.
 */
internal class MyGovWebViewClient(
    context: Context,
    httpClient: OkHttpClient,
    private val eventBus: EventBus2,
    ignoreSslErrors: Boolean,
    val myGovOauthClient: MyGovOauthClient
) : BaseWebViewClient(ignoreSslErrors) {

    // Exchanges the authorisation code from the redirect for a token.
    private val tokenUrlCallable: TokenUrlCallable
    /**
     * Mapper applied to the token response inside the Single chain built in
     * shouldOverrideUrlLoading.
     */
    private val resultListener: AccessTokenFunction
    /**
     * True from shouldOverrideUrlLoading until the next onPageFinished; while it is set,
     * onPageStarted leaves the parent's visibility alone.
     */
    private var navigating: Boolean = false
    /**
     * Copied from the OAuth client once at construction, so a later change to the client's
     * redirect URL is not seen here.
     */
    private val redirectUrlPrefix: String?
    private val errorTitle: String
    private val errorMessage: String
    /**
     * Bound to the main looper, so work posted to it runs on the UI thread.
     */
    val mainHandler: Handler
    /**
     * Counts onPageStarted calls since the last intercepted navigation or finished page; both of
     * those reset it to zero.
     */
    private val pendingLoads: AtomicInteger

    init {
        val processing: String = context.getString(R.string.mygov_processing)
        tokenUrlCallable = TokenUrlCallable(myGovOauthClient, httpClient, eventBus, processing)
        resultListener = AccessTokenFunction(myGovOauthClient)
        redirectUrlPrefix = myGovOauthClient.redirectUrl
        errorTitle = context.getString(R.string.mygov_unableToRegister)
        errorMessage = context.getString(R.string.mygov_unableToRegisterMessage)
        mainHandler = Handler(Looper.getMainLooper())
        pendingLoads = AtomicInteger(0)
    }

    /**
     * Returns true to stop the WebView's own load and false to let it proceed. Redirect URLs are
     * always consumed. Other URLs are consumed when they are off the base server, or when a token
     * exists, in which case the page is reloaded with a bearer header.
     */
    override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
        Log.d("MyGovWebViewClient", "shouldOverrideUrlLoading: url $url")
        this.pendingLoads.set(0)
        this.navigating = true
        if (this.isRedirectUrl(url)) {
            // Only listed codes produce an event: refusal or cancellation posts FailureReason with
            // the full URL, and client or request errors post an alert with the registration error
            // text. Any other error_code is consumed with no event.
            if (url.contains("error_code=")) {
                if (url.contains("access_denied") || url.contains("consent_denied") || url.contains("request_cancelled")) {
                    this.eventBus.post(FailureReason(url))
                } else if (url.contains("unauthorized_client") || url.contains("invalid_request") || url.contains("invalid_request_uri")) {
                    val error: AlertEvent = AlertEvent.create(this.errorTitle, this.errorMessage)
                    this.eventBus.post(error)
                }
            } else if (url.contains("state")) {
                val queryParams: Map<String, List<String>> = parseQuery(url)
                if (queryParams["state"] == null) {
                    Log.e("MyGovWebViewClient", "handleNativeRedirect: Failed to find 'state' parameter")
                    this.eventBus.post(ErrorDialogEvent())
                    return true
                }
                val stateList: List<String>? = queryParams["state"]
                // parseQuery never stores an empty list, so index 0 exists once the key is
                // present.
                val state: String? = stateList?.get(0)
                if (state != null) {
                    // A redirect can only be accepted against a state stored before the request was made
                    if (TextUtils.isEmpty(this.myGovOauthClient.state)) {
                        Log.e("MyGovWebViewClient", "handleNativeRedirect: no local state was stored for this request")
                        this.eventBus.post(ErrorDialogEvent())
                        return true
                    }
                    // The comparison ignores case, so a returned 'AbC' matches a stored 'abc'.
                    if (!state.equals(this.myGovOauthClient.state, true)) {
                        Log.e("MyGovWebViewClient", "handleNativeRedirect: state from server doesn't match local state")
                        this.eventBus.post(ErrorDialogEvent())
                        return true
                    }
                    // Cookies are cleared once the state matches and before the code is checked,
                    // so a redirect without a code still clears them. API 21 and later use
                    // asynchronous removal plus flush; older versions use the sync manager.
                    if (Build.VERSION.SDK_INT >= 21) {
                        val cookieManager: CookieManager = CookieManager.getInstance()
                        cookieManager.removeAllCookies { }
                        cookieManager.flush()
                    } else {
                        CookieManager.getInstance().removeAllCookie()
                        CookieSyncManager.getInstance().sync()
                    }
                    // Only the first code value is used; a missing or empty list shows the error
                    // dialog.
                    val codeList: List<String>? = queryParams["code"]
                    if (codeList == null || codeList.isEmpty()) {
                        this.eventBus.post(ErrorDialogEvent())
                        return true
                    }
                    val code: String = codeList[0]
                    // The single TokenUrlCallable instance is reused, so the code is set on it
                    // just before the Single is built, and the call reads it when it runs on an io
                    // thread.
                    this.tokenUrlCallable.setAuthCode(code)
                    val single = Single.fromCallable(this.tokenUrlCallable)
                    val scheduler: Scheduler = Schedulers.io()
                    // The exchange runs through tokenUrlCallable and its outcome goes to
                    // resultListener; this method returns without waiting for it. A failed
                    // exchange shows the error dialog.
                    single.subscribeOn(scheduler)
                        .map(this.resultListener)
                        .subscribe({}, { this.eventBus.post(ErrorDialogEvent()) })
                    return true
                } else {
                    this.eventBus.post(ErrorDialogEvent())
                }
            }
            return true
        }
        if (!url.startsWith(this.myGovOauthClient.baseUrl) || Uri.parse(url).authority != Uri.parse(this.myGovOauthClient.baseUrl).authority) {
            Log.w("MyGovWebViewClient", String.format("WebView was trying to retrieve data from unexpected server: '%1\$s'", url))
            return true
        }
        // Once a token exists, the navigation is redone through loadUrl with an Authorization:
        // Bearer header; returning true stops the WebView's own load, which would carry no such
        // header.
        if (this.myGovOauthClient.tokenReceived) {
            val map: MutableMap<String, String> = HashMap()
            val authorization: StringBuilder = StringBuilder()
            authorization.append("Bearer ")
            authorization.append(this.myGovOauthClient.accessToken)
            map.put("Authorization", authorization.toString())
            webView.loadUrl(url, map)
            return true
        }
        // Only this path lets the WebView load the URL itself, after the parent is shown.
        super.shouldOverrideUrlLoading(webView, url)
        this.makeParentVisible(webView, url)
        return false
    }

    override fun handleUrl(webView: WebView, url: String): Boolean {
        return false
    }

    /**
     * The URL is lowercased with English rules before the prefix test; a null prefix means no URL
     * counts as a redirect.
     */
    private fun isRedirectUrl(url: String): Boolean {
        if (this.redirectUrlPrefix == null) {
            return false
        } else {
            val low: String = url.lowercase(Locale.ENGLISH)
            return low.startsWith(this.redirectUrlPrefix)
        }
    }

    /**
     * Every failure posts the false flag and reports itself handled, whatever showError and retry
     * say.
     */
    override fun onLoadFailed(url: String, showError: Boolean, retry: Boolean): Boolean {
        this.eventBus.post(BoolFlag.createFalse())
        return true
    }

    override fun onPageSettled(webView: WebView, url: String) {}

    private fun makeParentVisible(view: WebView, url: String) {
        // javascript: URLs are not page loads, so they leave visibility alone. The parent must be
        // a ViewGroup or the cast throws.
        if (!url.startsWith("javascript:")) {
            (view.getParent() as ViewGroup).setVisibility(View.VISIBLE)
        }
    }

    /**
     * Resets the navigating flag and load count, then posts the false flag unless the finished
     * page is a redirect URL.
     */
    override fun onPageFinished(view: WebView, url: String) {
        Log.d("MyGovWebViewClient", "onPageFinished: $url")
        this.pendingLoads.set(0)
        this.navigating = false
        super.onPageFinished(view, url)
        if (!this.isRedirectUrl(url)) {
            this.eventBus.post(BoolFlag.createFalse())
        }
    }

    /**
     * Posts the true flag on every start. The parent is shown here only for loads that have not
     * passed through shouldOverrideUrlLoading since the last finished page, because that method
     * shows it itself.
     */
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        this.eventBus.post(BoolFlag.createTrue())
        Log.d("MyGovWebViewClient", "onPageStarted: $url")
        if (!this.navigating) {
            this.makeParentVisible(view, url)
        }
        this.pendingLoads.incrementAndGet()
        super.onPageStarted(view, url, favicon)
    }

    override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
        Log.d("MyGovWebViewClient", "onReceivedHttpAuthRequest")
        super.onReceivedHttpAuthRequest(view, handler, host, realm)
    }

    companion object QueryParser {
        /**
         * Only the text between the first and second '?' is read; it is split on '&' and then on
         * '=', and keys and values are URL-decoded. For cb?code=a%2Fb&state=x&state=y the result
         * is code=[a/b], state=[x, y]. A '#' fragment stays on the last value, and any text after
         * a second '=' in a pair is dropped.
         */
        fun parseQuery(url: String): Map<String, List<String>> {
            val queryParams: MutableMap<String, List<String>> = HashMap()
            val pairs: Array<String> = Regex("\\?").split(url, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (pairs.size > 1) {
                val pair: String = pairs[1]
                val separated: Array<String> = Regex("&").split(pair, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (entry in separated) {
                    val keyValue: Array<String> = Regex("=").split(entry, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val key: String = try {
                        URLDecoder.decode(keyValue[0], "UTF-8")
                    } catch (e: UnsupportedEncodingException) {
                        Log.e("MyGovWebViewClient", "Failed to get the key.", e)
                        // An entry whose key or value cannot be decoded is skipped entirely.
                        continue
                    }
                    // A pair with no '=', or an empty value, gets an empty string, because
                    // dropLastWhile removes the trailing empty piece; 'a=' yields a=[""].
                    val value: String = if (keyValue.size > 1) {
                        try {
                            URLDecoder.decode(keyValue[1], "UTF-8")
                        } catch (e: UnsupportedEncodingException) {
                            Log.e("MyGovWebViewClient", "Failed to get the value for $key", e)
                            continue
                        }
                    } else {
                        ""
                    }
                    // Lists are always created as ArrayList, so the cast back to MutableList
                    // holds, and repeated keys append their values in URL order.
                    var values: MutableList<String>? = queryParams[key] as MutableList<String>?
                    if (values == null) {
                        values = ArrayList()
                        queryParams[key] = values
                    }
                    values.add(value)
                }
            }
            return queryParams
        }
    }
}
