/*
 * Runs the sign-in flow end to end against a local StandInServer, starting each test on the first
 * welcome page. openMap() taps through to page 3, takes the started-for-result intent and builds
 * MapActivity from it by hand. link() fetches the loaded page over HTTP and pulls out an anchor's
 * href. follow() hands URLs to the web view client as the web view would. finishWith() waits for
 * MapActivity to finish and passes its result back to the main activity.
 */
package au.gov.welsarix.centrelink.mygovauthenticator

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import au.gov.welsarix.centrelink.mygovauthenticator.activities.MapActivity
import au.gov.welsarix.centrelink.mygovauthenticator.activities.MyGovCodeGeneratorActivity
import au.gov.welsarix.centrelink.mygovauthenticator.app.MyGovAuthenticatorApplication
import app.di.AppComponentImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import server.StandInServer
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private lateinit var server: StandInServer
    private lateinit var main: MyGovCodeGeneratorActivity

    @Before
    fun start() {
        server = StandInServer.start(8089)
        main = TestApp.launch().get()
        TestApp.waitForDestination(main, R.id.splashPage1View)
    }

    @After
    fun stop() = server.stop()

    private fun click(id: Int) = main.findViewById<View>(id).performClick()

    /** Taps through the welcome pages; page 3's Continue asks for the sign-in screen. */
    private fun openMap(): ActivityController<MapActivity> {
        click(R.id.btn_begin)
        TestApp.waitForDestination(main, R.id.splashPage2View)
        click(R.id.btn_continue)
        TestApp.waitForDestination(main, R.id.splashPage3View)
        click(R.id.btn_continue)
        TestApp.idle()
        // Robolectric records the started activity instead of starting it, so the intent is read
        // from the shadow.
        val started = shadowOf(main).nextStartedActivityForResult
        // The main activity asks for sign-in with request code 4321.
        assertEquals(4321, started.requestCode)
        // setup() takes MapActivity through create, start and resume, using the recorded intent.
        return Robolectric.buildActivity(MapActivity::class.java, started.intent).setup()
    }

    /** The browser's part: fetches the page the web view loads and returns the link with that id. */
    private fun link(map: MapActivity, id: String): String {
        // Idles first so the web view's last loaded URL is set.
        TestApp.idle()
        val page = URL(shadowOf(webView(map)).lastLoadedUrl).readText()
        // Only the first match counts; "&amp;" in the HTML href is turned back into "&" so the
        // query reads as a URL.
        return Regex("id=\"$id\" href=\"([^\"]+)\"").find(page)!!.groupValues[1].replace("&amp;", "&")
    }

    private fun webView(map: MapActivity) = map.findViewById<WebView>(R.id.web_view)

    /** Hands a URL to the app's web view client as the web view would, and returns whether it took it. */
    private fun follow(map: MapActivity, url: String) =
        shadowOf(webView(map)).webViewClient.shouldOverrideUrlLoading(webView(map), url)

    private fun finishWith(map: MapActivity, resultCode: Int) {
        // Waits until MapActivity finishes, then checks the result code it set.
        TestApp.waitUntil(20) { map.isFinishing }
        assertEquals(resultCode, shadowOf(map).resultCode)
        // The result is delivered to the main activity by hand; an empty Intent is used when no
        // started activity is queued.
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivity() ?: Intent(), resultCode, null)
        TestApp.idle()
    }

    private fun dataRepository() =
        (MyGovAuthenticatorApplication.instance.appComponent as AppComponentImpl).dataRepositoryProvider.get()

    @Test
    fun welcomePagesNavigateOncePerTap() {
        val begin = main.findViewById<View>(R.id.btn_begin)
        // Two quick taps must add page 2 only once.
        begin.performClick()
        begin.performClick()
        TestApp.waitForDestination(main, R.id.splashPage2View)
        // Reaching page 1 with a single back press shows that page 2 was entered only once.
        main.onBackPressed()
        TestApp.waitForDestination(main, R.id.splashPage1View)
        click(R.id.btn_begin)
        TestApp.waitForDestination(main, R.id.splashPage2View)
        click(R.id.btn_continue)
        TestApp.waitForDestination(main, R.id.splashPage3View)
    }

    @Test
    fun signingInStoresTheSecretAndShowsTheCode() {
        val map = openMap().get()
        val authorizeUrl = shadowOf(webView(map)).lastLoadedUrl
        // The authorize URL points at the local server's OAuth endpoint.
        assertTrue(authorizeUrl.startsWith("http://localhost:8089/mga/sps/oauth/oauth20/authorize?"))
        // Secure pages load no plain http parts, and no autofill service is offered the typed details
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(map).settings.mixedContentMode)
        assertEquals(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS, map.window.decorView.importantForAutofill)
        // The client takes the sign-in link itself and returns true; MapActivity then finishes
        // with RESULT_OK.
        assertTrue(follow(map, link(map, "signin")))
        finishWith(map, Activity.RESULT_OK)
        // After the exchange, no log message may contain access_token.
        assertTrue(ShadowLog.getLogs().none { "access_token" in it.msg })
        TestApp.waitForDestination(main, R.id.authCodeView)
        // The secret fetched with the token is now saved.
        assertTrue(dataRepository().hasSharedSecret())
        TestApp.waitUntil { main.findViewById<android.widget.Button>(R.id.tokenLabel).text.matches(Regex("\\d{3} \\d{3}")) }
    }

    @Test
    fun cancellingTheSignInReturnsToPage1() {
        val map = openMap().get()
        // The cancel link ends the sign-in with RESULT_CANCELED and nothing saved.
        follow(map, link(map, "cancel"))
        finishWith(map, Activity.RESULT_CANCELED)
        TestApp.waitForDestination(main, R.id.splashPage1View)
        assertFalse(dataRepository().hasSharedSecret())
    }

    @Test
    fun anUnauthorizedClientCancels() {
        val map = openMap().get()
        // The real state is copied from the sign-in link, so only the error code differs.
        val state = Regex("state=([^&]+)").find(link(map, "signin"))!!.groupValues[1]
        // An unauthorized_client error with a matching state cancels the sign-in.
        follow(map, "mygovauthenticator://oauth/callback?error_code=unauthorized_client&state=$state")
        finishWith(map, Activity.RESULT_CANCELED)
    }

    /** Each of these redirects shows the error dialog, whose OK cancels the sign-in. */
    @Test
    fun badRedirectsShowTheErrorDialog() {
        // Each %s becomes the real state, giving three redirects: a wrong state, a state with no
        // code, and a code whose state key is misspelt.
        for (redirect in listOf("code=abc&state=wrong", "state=%s", "code=abc&states=%s")) {
            val map = openMap().get()
            val state = Regex("state=([^&]+)").find(link(map, "signin"))!!.groupValues[1]
            // Clears earlier dialogs so the one from this redirect is the latest.
            ShadowDialog.reset()
            assertTrue(follow(map, "mygovauthenticator://oauth/callback?" + redirect.format(state)))
            TestApp.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            // The first child of the dialog's button row is OK.
            val buttons = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.ll_dialog_buttons)
            // MapActivity stays open while the dialog shows.
            assertFalse(map.isFinishing)
            buttons.getChildAt(0).performClick()
            finishWith(map, Activity.RESULT_CANCELED)
            TestApp.waitForDestination(main, R.id.splashPage1View)
        }
    }

    @Test
    fun aTokenExchangeThatCannotConnectShowsTheErrorDialog() {
        val map = openMap().get()
        val signin = link(map, "signin")
        // The page was fetched first, so stopping the server now makes only the token exchange
        // fail to connect.
        server.stop()
        ShadowDialog.reset()
        follow(map, signin)
        TestApp.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    @Test
    fun aCodeTheServerRejectsShowsTheErrorDialog() {
        // Moves the server's clock 10 minutes away from the app's, so the code the app sends is
        // refused.
        server.setClockOffsetMillis(10 * 60 * 1000L)
        val map = openMap().get()
        ShadowDialog.reset()
        // The progress bar is the third child of the web view's parent.
        val progressBar = (webView(map).parent as android.view.ViewGroup).getChildAt(2)
        TestApp.idle()
        // The bar is hidden while the page is simply shown.
        assertEquals(View.GONE, progressBar.visibility)
        follow(map, link(map, "signin"))
        // The token arrived: the busy state swaps the web view for the progress bar while the secret is checked
        TestApp.waitUntil { progressBar.visibility == View.VISIBLE && webView(map).visibility == View.GONE }
        // A larger limit than the other waits, since the dialog only follows the token exchange
        // and the secret check.
        TestApp.waitUntil(30) { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertFalse(dataRepository().hasSharedSecret())
        // With a token, a host that only begins with the auth server's name gets no page
        val foreign = "http://localhost:8089.example/x"
        assertTrue(follow(map, foreign))
        // The web view's last loaded URL is still not the foreign one.
        assertNotEquals(foreign, shadowOf(webView(map)).lastLoadedUrl)
    }

    @Test
    fun backWithNoPageHistoryLeavesTheUserOnPage3() {
        val map = openMap().get()
        // Back with no page history finishes MapActivity.
        map.onBackPressed()
        // The result code is RESULT_FIRST_USER + 10, that is 11.
        finishWith(map, Activity.RESULT_FIRST_USER + 10)
        // The main activity stays on page 3 rather than going back to page 1.
        assertEquals(R.id.splashPage3View, TestApp.destination(main))
    }
}
