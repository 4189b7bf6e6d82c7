/*
 * An abstract WebView whose configure method attaches the given chrome client and applies a fixed
 * set of view and WebSettings options. If the view has no settings object, configure posts a
 * WebSettingsErrorEvent on the given bus and returns early, so the view flags are set but none of
 * the WebSettings options are.
 */
package app.events.webview

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import app.events.EventBus2
import app.events.message.WebSettingsErrorEvent

abstract class BaseWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : WebView(context, attrs, defStyle) {

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun configure(webClient: WebChromeClient, eventBus: EventBus2) {
        webChromeClient = webClient

        // Forces software rendering for this view instead of a hardware layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
        isSoundEffectsEnabled = true
        overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
        isFocusableInTouchMode = true
        isFocusable = true

        val settings = this.settings
        // The settings getter is a platform type, so a null result is possible here and is
        // reported on the bus instead of failing.
        if (settings == null) {
            val error = WebSettingsErrorEvent(true)
            eventBus.post(error)
            return
        }

        settings.builtInZoomControls = false
        settings.saveFormData = false;
        settings.savePassword = false
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.javaScriptEnabled = true
        settings.allowContentAccess = true;
        settings.domStorageEnabled = true
        settings.loadsImagesAutomatically = true
        settings.setSupportZoom(true);
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        // mixedContentMode exists only from API 21, so older devices keep their platform default
        // for mixed content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        // Together with loadWithOverviewMode, this lays pages out at their declared viewport width
        // and opens them zoomed out to fit the screen.
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
    }
}
