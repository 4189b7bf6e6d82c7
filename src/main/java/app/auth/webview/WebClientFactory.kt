/*
 * Builds the clients a web view needs. It makes an OAuth client from the context, event bus and
 * URL generator, and a Chrome client that logs to the event bus.
 */
package app.auth.webview

import android.content.Context
import android.webkit.WebChromeClient
import android.webkit.WebViewClient

import app.auth.mygov.MyGovOauthClient
import app.auth.mygov.MyGovWebViewClient
import app.events.EventBus2
import app.events.webview.LoggingChromeClient
import app.settings.UrlGenerator

import okhttp3.OkHttpClient

class WebClientFactory {
    fun createOauthClient(context: Context, eventBus: EventBus2, urlGenerator: UrlGenerator): MyGovOauthClient {
        return MyGovOauthClient(context, eventBus, urlGenerator)
    }
    
    /**
     * The OAuth client must be created first, because the WebViewClient receives it along with the
     * HTTP client and the URL-loading override flag.
     */
    fun createWebViewClient(context: Context, httpClient: OkHttpClient, eventBus: EventBus2, overrideUrlLoading: Boolean, oauthClient: MyGovOauthClient): WebViewClient {
        return MyGovWebViewClient(context, httpClient, eventBus, overrideUrlLoading, oauthClient)
    }
    
    fun createChromeClient(eventBus: EventBus2): WebChromeClient {
        return LoggingChromeClient(eventBus)
    }
}
