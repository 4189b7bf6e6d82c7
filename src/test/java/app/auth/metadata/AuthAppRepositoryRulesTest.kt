/*
 * Robolectric tests of the repository's time correction, network time sync and metadata fetch, run
 * through the real app component. The computation scheduler is replaced with a TestScheduler, so
 * retry waits pass only when a test advances virtual time. Tests that need the local server on
 * port 8089 start it themselves, and tearDown stops it.
 */
package app.auth.metadata

import androidx.preference.PreferenceManager
import app.di.AppComponentImpl
import au.gov.welsarix.centrelink.mygovauthenticator.R
import au.gov.welsarix.centrelink.mygovauthenticator.app.MyGovAuthenticatorApplication
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import server.StandInServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AuthAppRepositoryRulesTest {
    /**
     * These are getters rather than stored values, so each use reads from the application that
     * Robolectric sets up for the current test.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private val component get() = MyGovAuthenticatorApplication.instance.appComponent as AppComponentImpl
    /**
     * The cast to the implementation gives access to applyTimeCorrection, which the interface does
     * not declare.
     */
    private val repository get() = component.authAppRepositoryProvider.get() as AuthAppRepositoryImpl
    private val preferences get() = component.preferencesManagerProvider.get().getPreferences(context)
    private val scheduler = TestScheduler()
    private var server: StandInServer? = null

    @Before
    fun setUp() {
        // This must run before any fetch subscribes, so that the retry timers land on the test
        // scheduler.
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
        // As the launcher activity does at start: the clientId the metadata URL carries.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false)
    }

    @After
    fun tearDown() {
        // Restores the default schedulers so the handler does not leak into later tests.
        RxJavaPlugins.reset()
        server?.stop()
    }

    @Test
    fun aTimeCorrectionInTheSameWholeSecondKeepsTheOldOne() {
        val clock = component.clockSyncProvider.get()
        // Each pair is an applied correction and the value expected afterwards. 1900 keeps 1200
        // because both fall in whole second 1, while 2100 moves into second 2 and replaces it.
        // 2999 keeps 2100, and -5000 is stored as given.
        val cases = listOf(1_200L to 1_200L, 1_900L to 1_200L, 2_100L to 2_100L, 2_999L to 2_100L, -5_000L to -5_000L)
        for ((applied, expected) in cases) {
            repository.applyTimeCorrection(applied)
            assertEquals("after $applied", expected, clock.timeCorrection)
            // The correction must reach both the clock sync and the timeCorrectionMillis
            // preference.
            assertEquals("after $applied", expected, preferences.getLong("timeCorrectionMillis", 0))
        }
    }

    @Test
    fun syncNetworkTimeStoresTheServerOffsetAndFailsWithNoServer() {
        // No server is running yet, so the sync fails and stores nothing, which leaves the default
        // of 0.
        assertFalse(repository.syncNetworkTime())
        assertEquals(0L, preferences.getLong("timeCorrectionMillis", 0))

        // The server's clock is set one hour ahead, so the expected offset is 3,600,000 ms.
        server = StandInServer.start(8089).apply { setClockOffsetMillis(3_600_000) }
        assertTrue(repository.syncNetworkTime())
        val stored = preferences.getLong("timeCorrectionMillis", 0)
        // The 2,000 ms tolerance allows for the time that passes during the request.
        assertEquals(3_600_000.0, stored.toDouble(), 2_000.0)
        assertEquals(stored, component.clockSyncProvider.get().timeCorrection)
    }

    @Test
    fun withNoServerTheMetadataFetchIsTriedFiveTimesWithGrowingWaitsThenFails() {
        val result = repository.fetchMetaData(context).test()
        // Counts fetch attempts from the repository's log lines under the tag DefaultMyGovRepo.
        fun attempts() = ShadowLog.getLogsForTag("DefaultMyGovRepo").count { it.msg.startsWith("Fetching remote data from") }
        // The first attempt runs on subscription, with no wait.
        assertEquals(1, attempts())
        // The waits grow by 2 s: 2, 4, 6 and then 8 s after attempts one to four, which makes five
        // attempts in all.
        for ((done, waitSeconds) in listOf(2L, 4L, 6L, 8L).withIndex()) {
            // Stopping 1 ms short of each wait shows that no retry fires early; the following 1 ms
            // then triggers it.
            scheduler.advanceTimeBy(waitSeconds * 1000 - 1, TimeUnit.MILLISECONDS)
            assertEquals(done + 1, attempts())
            result.assertNoErrors()
            scheduler.advanceTimeBy(1, TimeUnit.MILLISECONDS)
            assertEquals(done + 2, attempts())
        }
        // After the fifth failed attempt, the stream ends with a RuntimeException and emits no
        // value.
        result.assertNoValues().assertError(RuntimeException::class.java)
        val numbers = ShadowLog.getLogsForTag("DefaultMyGovRepo").mapNotNull { Regex("Retry attempt #(\\d+)").find(it.msg)?.groupValues?.get(1) }
        assertEquals(listOf("1", "2", "3", "4", "5"), numbers)
        // An hour of virtual time later there is still no sixth attempt.
        scheduler.advanceTimeBy(1, TimeUnit.HOURS)
        assertEquals(5, attempts())
    }

    @Test
    fun theFetchedMetadataIsCachedAndEmittedFirstWhenTheServerIsGone() {
        // A minimum of 3.0 is above this app's version, so the fetch emits true.
        server = StandInServer.start(8089).apply { setMinAndroidAppVersion("3.0") }
        repository.fetchMetaData(context).test().assertValuesOnly(true)
        // The raw metadata JSON is cached in preferences under remoteConfigData.
        assertTrue(preferences.getString("remoteConfigData", "")!!.contains("\"minAndroidAppVersion\":\"3.0\""))

        server!!.stop()
        server = null
        // With the server gone, the cached metadata still yields true. The retries wait on a
        // scheduler that is never advanced, so no error arrives.
        repository.fetchMetaData(context).test().assertValuesOnly(true)
    }
}
