/*
 * A web view that remembers the last MyGovWebViewClient installed on it. This lets reloadPage post
 * a PageLoadRunnable for that client's authorize URL onto the client's main handler.
 */
package au.gov.welsarix.centrelink.mygovauthenticator.map.auth

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebViewClient

import app.events.webview.BaseWebView
import app.auth.mygov.MyGovWebViewClient
import app.auth.mygov.PageLoadRunnable

class MyGovWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : BaseWebView(context, attrs, defStyle) {

    private var authClient: MyGovWebViewClient? = null

    /**
     * Loads the client's auth url again on the client's main handler
     */
    fun reloadPage() {
        // Does nothing until a MyGovWebViewClient has been set.
        authClient?.run {
            mainHandler.post(PageLoadRunnable(this@MyGovWebView, myGovOauthClient.authorizeUrl))
        }
    }

    override fun setWebViewClient(client: WebViewClient) {
        super.setWebViewClient(client)
        // Other client types are still installed, but the earlier MyGov client is kept, so
        // reloadPage keeps using it.
        if (client is MyGovWebViewClient) {
            authClient = client
        }
    }
}
