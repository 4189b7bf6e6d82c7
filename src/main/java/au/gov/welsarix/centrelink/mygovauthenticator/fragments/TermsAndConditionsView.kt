/*
 * Shows the bundled terms.html asset in a WebView and reports a tap on a marker link through the
 * event bus. onCreateView gets the bus from the application component, inflates the layout and
 * passes the WebView, the bus and the terms-of-use URL string to loadTermsIntoWebView. That method
 * configures the WebView, reads the asset into a string and loads it. When a clicked URL contains
 * mygovaccess:myGovTerms, EventBusWebViewClient posts an AuthUrl carrying the terms URL instead of
 * loading the link. The options menu is emptied every time it is prepared.
 */
package au.gov.welsarix.centrelink.mygovauthenticator.fragments

import au.gov.welsarix.centrelink.mygovauthenticator.app.MyGovAuthenticatorApplication
import android.content.res.AssetManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import app.auth.model.AuthUrl
import app.di.AppComponentImpl
import app.events.EventBus2
import au.gov.welsarix.centrelink.mygovauthenticator.R
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.StringWriter

class TermsAndConditionsView : Fragment() {

  lateinit var eventBus: EventBus2

  fun loadTermsIntoWebView(webView: WebView, eventBus: EventBus2, url: String) {
    webView.setWebViewClient(EventBusWebViewClient(eventBus, url))
    // Fixed text zoom, no cache and blocked images keep rendering independent of the user's text
    // size and of cached or network images.
    webView.settings.apply {
      textZoom = 100
      cacheMode = WebSettings.LOAD_NO_CACHE
      blockNetworkImage = true
      loadsImagesAutomatically = false
      setGeolocationEnabled(false)
      setNeedInitialFocus(false)
      defaultTextEncodingName = "utf-8"
    }

    val html = try {
      // activity!! throws if the fragment is detached, and use closes the asset stream even when
      // reading fails.
      activity!!.assets.open("terms.html", AssetManager.ACCESS_BUFFER).use {
        if (it != null) {
          val writer = StringWriter()
          val cBuf = CharArray(1024)
          val reader = BufferedReader(InputStreamReader(it, "UTF-8"))
          // Reads up to 1024 chars per pass until read returns -1. For example, a 2500-char file
          // takes reads of 1024, 1024 and 452.
          while (true) {
            val read = reader.read(cBuf)
            if (read == -1)
              break

            writer.write(cBuf, 0, read)
          }
          writer.toString()
        } else
          ""
      }
    } catch (e: IOException) {
      // Rethrowing unchecked makes a missing or unreadable asset crash view creation rather than
      // show a blank page.
      throw RuntimeException("Failed to load terms.html file", e)
    }

    webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
  }

  class EventBusWebViewClient(
    private val eventBus: EventBus2,
    private val redirectUrl: String
  ) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
      // Returning true keeps the WebView from loading the marker URL, and any other URL gets the
      // default handling.
      return if (url.contains("mygovaccess:myGovTerms")) {
        eventBus.post(AuthUrl(redirectUrl))
        true
      } else
        super.shouldOverrideUrlLoading(view, url)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    eventBus = (MyGovAuthenticatorApplication.instance.appComponent as AppComponentImpl)
      .eventBusProvider.get()
    val view = inflater.inflate(R.layout.fragment_terms_and_conditions, container, false)
    val termsWebView = view.findViewById<WebView>(R.id.wv_terms_of_use)
    loadTermsIntoWebView(termsWebView, eventBus, getString(R.string.mygov_terms_of_use_url))
    return view
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setHasOptionsMenu(true)
  }

  override fun onPrepareOptionsMenu(menu: Menu) {
    // Clearing removes every menu item added by the activity or other fragments while this screen
    // is shown.
    menu.clear()
  }
}
