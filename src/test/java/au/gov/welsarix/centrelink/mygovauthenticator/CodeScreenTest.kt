/*
 * Runs the code screen of MyGovCodeGeneratorActivity against a local StandInServer. Setup
 * registers a device to get a token and a secret. It saves the secret before launch and waits for
 * a code shown as "ddd ddd". Tests then shift the ClockSync timeCorrection and idle the main
 * looper to move time. They check the code against the server and CodeGenerator, the countdown
 * text and colour, observer release on pause, and the first-run snackbar.
 */
package au.gov.welsarix.centrelink.mygovauthenticator

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import app.auth.model2.SharedSecret
import app.di.AppComponentImpl
import app.totp.ClockSync
import app.totp.OtpProvider
import au.gov.welsarix.centrelink.mygovauthenticator.activities.MyGovCodeGeneratorActivity
import au.gov.welsarix.centrelink.mygovauthenticator.app.MyGovAuthenticatorApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CodeScreenTest {
    private lateinit var server: StandInServer
    private lateinit var token: String
    private lateinit var secret: String
    private lateinit var controller: ActivityController<MyGovCodeGeneratorActivity>
    private lateinit var main: MyGovCodeGeneratorActivity
    private val component get() = MyGovAuthenticatorApplication.instance.appComponent as AppComponentImpl
    private val clock: ClockSync get() = component.clockSyncProvider.get()
    private val button get() = main.findViewById<Button>(R.id.tokenLabel)

    @Before
    fun start() {
        server = StandInServer.start(8089)
        StandInClient.register().let { token = it.first; secret = it.second }
        // Saved before launch so the app opens straight on the code screen instead of the welcome
        // pages.
        component.dataRepositoryProvider.get().saveSharedSecret(SharedSecret(secret))
        controller = TestApp.launch()
        main = controller.get()
        TestApp.waitForDestination(main, R.id.authCodeView)
        // The button shows the six digits as two groups of three.
        TestApp.waitUntil { button.text.matches(Regex("\\d{3} \\d{3}")) }
    }

    @After
    fun stop() = server.stop()

    /** Moves the app's corrected clock so that the given milliseconds are left in the step. */
    private fun leave(millis: Int) {
        // The change is periodMillis − millis − phaseMillis, so the phase plus the change is
        // periodMillis − millis. With a 30,000 ms period, leave(20_500) puts the phase at 9,500
        // ms, which leaves 20,500 ms in the step.
        clock.timeCorrection += ClockSync.Constants.periodMillis - millis - clock.phaseMillis
        // Idling 200 ms lets queued main-thread work run, so the screen can show the new time.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS)
    }

    @Test
    fun theCodeIsTheServersCodeAndATapCopiesIt() {
        // The space from the grouped display is dropped before comparing.
        val code = button.text.toString().replace(" ", "")
        // The server checks the code against the secret it issued, independent of the app's
        // generator.
        assertTrue(StandInClient.verify(token, code))
        // Worked example: code 123456 is read out as "1. 2. 3. 4. 5. 6. ", each digit followed by
        // a full stop and a space.
        assertEquals(main.getString(R.string.mygov_your_current_token_is, code.map { "$it. " }.joinToString("")), button.contentDescription)
        button.performClick()
        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard holds the six digits without the grouping space.
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(main.getString(R.string.mygov_code_copied), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theCodeChangesAtTheStepBoundary() {
        val before = button.text
        // One whole period forward moves the corrected clock into the next step.
        clock.timeCorrection += ClockSync.Constants.periodMillis
        // Idling 30 s lets any delayed main-looper work waiting out the step run.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS)
        TestApp.waitUntil { button.text != before }
        // The expected step is computed from the same corrected clock the screen reads.
        val step = clock.correctedTimeMillis / 1000 / ClockSync.Constants.stepSeconds
        assertEquals(OtpProvider.CodeGenerator.generate(secret, step), button.text.toString().replace(" ", ""))
    }

    /** A paused screen keeps no observer of the codes, and a resumed one gets the codes again. */
    @Test
    fun pausingReleasesTheCodeObserversAndResumingRenewsThem() {
        // tokenSubject is the provider's stream of codes that the screen observes.
        val tokens = (component.otpSourceProvider.get() as OtpProvider).tokenSubject
        controller.pause()
        // After pause, no observer remains on the subject.
        assertFalse(tokens.hasObservers())
        controller.resume()
        val before = button.text
        clock.timeCorrection += ClockSync.Constants.periodMillis
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS)
        // The code still changes after resume, so observation was set up again.
        TestApp.waitUntil { button.text != before }
    }

    @Test
    fun theCountdownSaysSecondsLeftAndTurnsRedInTheLastFiveSeconds() {
        // Collects every text under the navigation host each time it is called.
        val texts = { TestApp.texts(main.findViewById(R.id.nav_host_fragment)) }
        val bar = main.findViewById<ProgressBar>(R.id.progress_bar)
        // Reads which drawable resource the bar's progress drawable was created from.
        val drawable = { shadowOf(bar.progressDrawable).createdFromResId }
        leave(20_500)
        // 20,500 ms left shows as 21, so part seconds round up, with the plural "seconds left".
        TestApp.waitUntil { "21" in texts() && "seconds left" in texts() }
        assertEquals(R.drawable.progress_bar, drawable())
        leave(4_500)
        TestApp.waitUntil { "5" in texts() }
        // At 4,500 ms left the display reads 5 and the bar switches to the red drawable.
        assertEquals(R.drawable.red_progress_bar, drawable())
        leave(700)
        // 700 ms left shows as 1, with the singular "second left".
        TestApp.waitUntil { "1" in texts() && "second left" in texts() }
    }

    @Test
    fun theSnackbarShowsOnlyTheFirstTime() {
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_snackbar).visibility)
        // A second launch in the same test no longer shows the snackbar that the first launch
        // showed.
        val again = TestApp.launch().get()
        TestApp.waitForDestination(again, R.id.authCodeView)
        assertEquals(View.GONE, again.findViewById<View>(R.id.ll_snackbar).visibility)
    }
}
