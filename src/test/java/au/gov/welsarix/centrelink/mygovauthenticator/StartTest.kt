package au.gov.welsarix.centrelink.mygovauthenticator

import android.os.Looper
import android.widget.Button
import androidx.navigation.Navigation
import app.auth.model2.SharedSecret
import app.di.AppComponentImpl
import app.keystore.EncryptedKeyStore
import au.gov.welsarix.centrelink.mygovauthenticator.app.MyGovAuthenticatorApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private lateinit var server: StandInServer
    private val component get() = MyGovAuthenticatorApplication.instance.appComponent as AppComponentImpl
    private val preferences get() = component.preferencesManagerProvider.get().getPreferences(MyGovAuthenticatorApplication.instance)

    @Before
    fun start() {
        server = StandInServer.start(8089)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun withNoSecretAndASupportedVersionTheStartShowsWelcomePage1() {
        val activity = TestApp.launch().get()
        TestApp.waitForDestination(activity, R.id.splashPage1View)
        TestApp.waitUntil { preferences.contains("remoteConfigData") }
        repeat(20) { TestApp.idle() }
        assertEquals(R.id.splashPage1View, TestApp.destination(activity))
    }

    @Test
    fun aSecretWhoseKeystoreFileIsGoneIsClearedAndPage1Shows() {
        val repository = component.dataRepositoryProvider.get()
        repository.saveSharedSecret(SharedSecret("c2VjcmV0"))
        assertTrue(File(MyGovAuthenticatorApplication.instance.filesDir, EncryptedKeyStore.KEY_STORE_FILE).delete())
        val activity = TestApp.launch().get()
        TestApp.waitForDestination(activity, R.id.splashPage1View)
        assertFalse(repository.hasSharedSecret())
    }

    @Test
    fun aMinimumVersionAboveTheAppsShowsOnlyTheUpgradeScreen() {
        server.setMinAndroidAppVersion("3.0")
        val activity = TestApp.launch().get()
        TestApp.waitForDestination(activity, R.id.forceUpgradeView)
        assertNull(Navigation.findNavController(activity, R.id.nav_host_fragment).previousBackStackEntry)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theClockIsCorrectedFromTheServersAndTheCodesFollowIt() {
        val (token, secret) = StandInClient.register()
        component.dataRepositoryProvider.get().saveSharedSecret(SharedSecret(secret))
        val hour = 3_600_000L
        server.setClockOffsetMillis(hour)
        val activity = TestApp.launch().get()
        TestApp.waitForDestination(activity, R.id.authCodeView)
        TestApp.waitUntil { abs(preferences.getLong("timeCorrectionMillis", 0) - hour) < 5_000 }
        assertEquals(preferences.getLong("timeCorrectionMillis", 0), component.clockSyncProvider.get().timeCorrection)
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS)
        TestApp.idle()
        val code = activity.findViewById<Button>(R.id.tokenLabel).text.toString().replace(" ", "")
        assertTrue(StandInClient.verify(token, code))
    }
}
