/*
 * Runs a web sign-in flow inside a web view and, when an access token arrives over the event bus,
 * fetches a shared secret, checks it and stores it before finishing with RESULT_OK. onCreate pulls
 * its dependencies from the application component, wipes stored web data, hands the clients to the
 * web view and calls reloadPage. Bus handlers receive events only between onResume and onPause.
 * Failures post ErrorDialogEvent, whose handler shows a modal that cancels the screen. Background
 * subscriptions are held in compositeDisposable and disposed in onDestroy.
 */
package au.gov.welsarix.centrelink.mygovauthenticator.activities

import au.gov.welsarix.centrelink.mygovauthenticator.app.MyGovAuthenticatorApplication
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebViewClient

import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

import au.gov.welsarix.centrelink.mygovauthenticator.BR
import au.gov.welsarix.centrelink.mygovauthenticator.R
import au.gov.welsarix.centrelink.mygovauthenticator.map.auth.MyGovWebView

import app.auth.AuthCodeChecker
import app.auth.CookieClearedCallback
import app.authcode.BrowserState
import app.di.AppComponentImpl
import app.auth.model.ErrorDialogEvent
import app.events.EventBus2
import app.events.message.AlertEvent
import app.auth.mygov.SharedSecretCallable
import app.auth.webview.result.AccessTokenEvent
import app.auth.webview.result.BoolFlag
import app.auth.webview.result.FailureReason
import app.ui.modal.ModalDialog
import app.ui.modal.ModalDialog.ModalButton
import app.repository.DataRepository
import app.auth.model2.SharedSecret
import app.settings.UrlGenerator
import app.totp.OtpSource

import com.google.common.eventbus.Subscribe

import okhttp3.OkHttpClient

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Objects

class MapActivity : AppCompatActivity() {

    /**
     * Stays null until onCreate has set the content view, and every use goes through a safe call,
     * so calls made before that do nothing.
     */
    private var webView: MyGovWebView? = null
    private lateinit var webViewClient: WebViewClient
    private lateinit var chromeClient: WebChromeClient
    lateinit var eventBus: EventBus2
    lateinit var httpClient: OkHttpClient
    lateinit var otpSource: OtpSource
    private lateinit var dataRepository: DataRepository
    /**
     * Holds both network subscriptions, so disposing it in onDestroy stops their callbacks from
     * running against a finished activity.
     */
    private val compositeDisposable = CompositeDisposable()
    lateinit var urlGenerator: UrlGenerator
    /**
     * Bound to the layout as the vm variable; its busy flag is switched by the browser-busy and
     * access-token handlers.
     */
    private var browserState: BrowserState? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appComponent = MyGovAuthenticatorApplication.instance.appComponent as AppComponentImpl
        val webClientFactory = appComponent.webClientFactory
        val networkModule = appComponent.networkModule

        // Each requireNonNull throws with the NULL_FROM_PROVIDES message when a factory returns
        // null, so a missing dependency fails onCreate at once instead of on first use.
        chromeClient = Objects.requireNonNull(webClientFactory.createChromeClient(appComponent.eventBusProvider.get()), NULL_FROM_PROVIDES)
        eventBus = appComponent.eventBusProvider.get()
        val context = appComponent.applicationProvider.get()
        val webViewHttpClient = Objects.requireNonNull(networkModule.provideHttpClient(), NULL_FROM_PROVIDES)
        val forOauth = Objects.requireNonNull(appComponent.componentModule.provideUrlGenerator(), NULL_FROM_PROVIDES)
        val oauthClient = Objects.requireNonNull(webClientFactory.createOauthClient(context, eventBus, forOauth), NULL_FROM_PROVIDES)
        webViewClient = Objects.requireNonNull(webClientFactory.createWebViewClient(context, webViewHttpClient, eventBus, false, oauthClient), NULL_FROM_PROVIDES)
        // A second provideHttpClient call; this client carries the shared-secret request, while
        // the one from the earlier call goes to the web view client.
        httpClient = Objects.requireNonNull(networkModule.provideHttpClient(), NULL_FROM_PROVIDES)
        otpSource = appComponent.otpSourceProvider.get()
        dataRepository = appComponent.dataRepositoryProvider.get()
        urlGenerator = Objects.requireNonNull(appComponent.componentModule.provideUrlGenerator(), NULL_FROM_PROVIDES)
        // Autofill is off for this screen's views on API 26 and up, so details typed into the web
        // view are not offered to an autofill service.
        if (Build.VERSION.SDK_INT >= 26) {
            window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }

        browserState = BrowserState()
        val b = DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.activity_map)
        // Data binding variable id of the browser state
        b.setVariable(BR.vm, browserState)
        webView = findViewById(R.id.web_view)
        // Runs before the client is attached and the page loaded, so the page starts without
        // cookies, cache or history from an earlier session.
        clearWebData()
        webView?.webViewClient = webViewClient
        webView?.configure(chromeClient, eventBus)
        webView?.reloadPage()
        // Only on first creation, so the slide animation is not replayed when the activity is
        // recreated with saved state.
        if (savedInstanceState == null) {
            overridePendingTransition(R.anim.bottom_slide_in, R.anim.top_slide_out);
        }
    }

    fun clearWebData() {
        webView?.clearFormData()
        webView?.clearCache(true)
        webView?.clearHistory()
        webView?.clearFormData()
        webView?.clearSslPreferences()
        val cookieManager = CookieManager.getInstance()
        // API 21 and up clear cookies asynchronously and report to CookieClearedCallback; older
        // versions use the synchronous call.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.removeAllCookies(CookieClearedCallback)
        } else {
            cookieManager.removeAllCookie()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        clearWebData()
        compositeDisposable.dispose()
    }

    /**
     * Back steps through the web view's history first; only when none is left does it finish with
     * result code 11 (RESULT_FIRST_USER 1 plus 10), which differs from both RESULT_OK and
     * RESULT_CANCELED.
     */
    override fun onBackPressed() {
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            setResult(Activity.RESULT_FIRST_USER + 10)
            finish()
        }
    }

    /**
     * Unregistering before super.onPause means events posted while the screen is in the background
     * are not delivered to these handlers.
     */
    override fun onPause() {
        eventBus.unregister(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        eventBus.register(this)
    }

    @Keep
    @Subscribe
    fun onDeniedEvent(event: FailureReason) {
        // The visibility change is posted to the view's queue so it runs on the view's thread
        // whichever thread delivered the event.
        webView?.post { webView?.visibility = View.INVISIBLE }
        cancelAndFinish()
    }

    @Keep
    @Subscribe
    fun onBrowserBusyEvent(event: BoolFlag) {
        // %1$b prints the flag as true or false, for example onBrowserBusyEvent(true).
        Log.d("MapActivity", String.format("onBrowserBusyEvent(%1\$b)", event.value))
        browserState?.let{
            it.busy = event.value
            // Data binding property id of the busy flag
            it.notifyPropertyChanged(BR.busy)
        }
    }

    @Keep
    @Subscribe
    fun onLogoutEvent(event: AlertEvent) {
        cancelAndFinish()
    }


    @Keep
    @Subscribe
    fun onAccessTokenEvent(event: AccessTokenEvent) {
        // Hides the page and shows the busy state while the shared secret is fetched and checked.
        webView?.post { webView?.visibility = View.INVISIBLE }
        browserState?.busy = true
        browserState?.notifyPropertyChanged(BR.busy)
        val token = event.accessToken
        // With no observeOn, both the success handler and processMapResult run on the io thread;
        // any error from the callable posts ErrorDialogEvent.
        compositeDisposable.add(
                Single.fromCallable(SharedSecretCallable(this, httpClient, token, urlGenerator))
                                .subscribeOn(Schedulers.io())
                                .subscribe({
                        processMapResult(token!!, it)
                    }, {
                        Log.e("MapActivity", "Encountered an error whilte trying to retrieve access token", it)
                        eventBus.post(ErrorDialogEvent())
                    })
        )
    }

    @Keep
    @Subscribe
    fun handleExceptionEvent(event: ErrorDialogEvent) {
        // Every failure path leads here; the dialog's only button cancels and finishes the
        // activity.
        ModalDialog.Builder().apply {
            setTitle(R.string.mygov_service_not_available_title)
            message = ModalDialog.TextSpec(R.string.mygov_please_try_again)
            buttons.add(
                    ModalButton(R.string.mygov_ok, R.style.mygov_button_primary_error) {
                        cancelAndFinish()
                    }
            )
        }.build().show(this@MapActivity)
    }

    /**
     * When parsing yields null, no check is started and this method sets no result and posts no
     * event.
     */
    private fun processMapResult(authInput: String, sharedSecret: String) {
        val ss = SharedSecret.Parser.parse(eventBus, sharedSecret)
        if (ss != null) {
            compositeDisposable.add(
                Observable.fromCallable(AuthCodeChecker(this, authInput, ss))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ success ->
                            if (success) {
                                dataRepository.saveSharedSecret(ss)
                                setResult(Activity.RESULT_OK)
                                finish()
                            } else {
                                eventBus.post(ErrorDialogEvent())
                            }
                        }, { error ->
                            Log.e("MapActivity", "Encountered an exception while authenticating via map result", error)
                            eventBus.post(ErrorDialogEvent())
                        })
            )
        }
    }

    /**
     * Shared by denial, logout and the error dialog, all of which return RESULT_CANCELED to the
     * caller.
     */
    private fun cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Blocks the calling thread; an interruption is rethrown wrapped in RuntimeException.
     */
    fun sleepMillis(millis: Int) {
        try {
            Thread.sleep(millis.toLong())
        } catch (ex: InterruptedException) {
            throw RuntimeException(ex)
        }

    }

    companion object {
        private const val NULL_FROM_PROVIDES = "Cannot return null from a non-@Nullable @Provides method"

        /**
         * Builds an explicit intent for this screen; the result codes it can end with are
         * RESULT_OK, RESULT_CANCELED and 11.
         */
        fun createIntent(context: Context): Intent = Intent(context, MapActivity::class.java)
    }
}
