/*
 * Checks two sign-in helpers against a local StandInServer. MyGovWebViewClient.parseQuery turns a
 * redirect URL's query into a map of decoded keys to value lists. SharedSecretCallable POSTs an
 * access token and returns the server's secret body, retrying on refusal. Each test starts the
 * server before it runs and stops it afterwards. setUp also loads the default preferences, so the
 * URL generator has the clientId it builds URLs with.
 */
package app.auth.mygov

import android.util.Log
import androidx.preference.PreferenceManager
import app.di.AppComponentImpl
import au.gov.welsarix.centrelink.mygovauthenticator.R
import au.gov.welsarix.centrelink.mygovauthenticator.StandInClient
import au.gov.welsarix.centrelink.mygovauthenticator.app.MyGovAuthenticatorApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import server.StandInServer

@RunWith(RobolectricTestRunner::class)
class SignInRulesTest {
    private var server: StandInServer? = null
    private lateinit var component: AppComponentImpl

    @Before
    fun setUp() {
        // Port 8089 matches the localhost base URL that StandInClient and the app's sign-in URLs
        // use.
        server = StandInServer.start(8089)
        component = MyGovAuthenticatorApplication.instance.appComponent as AppComponentImpl
        // As the launcher activity does at start: the clientId the URLs carry.
        PreferenceManager.setDefaultValues(RuntimeEnvironment.getApplication(), R.xml.preferences, false)
    }

    @After
    fun tearDown() {
        server?.stop()
    }

    @Test
    fun parseQueryDecodesKeysAndValuesAndReadsOnlyTheFirstQuery() {
        // Worked example: "co%64e" decodes to the key "code". "a%2Bb%20c" gives "a+b c" because
        // %2B is a literal plus, while "1+2" gives "1 2" because a bare plus means a space. "flag"
        // with no "=" gets an empty value, and the second "?" ends the query, so "next" never
        // appears.
        val query = MyGovWebViewClient.parseQuery("app://cb?co%64e=a%2Bb%20c&state=X%3DY&sum=1+2&flag?next=1")
        assertEquals(mapOf("code" to listOf("a+b c"), "state" to listOf("X=Y"), "sum" to listOf("1 2"), "flag" to listOf("")), query)
        // A URL with no "?", or with nothing after it, yields an empty map rather than null or a
        // map with an empty key.
        assertEquals(emptyMap<String, List<String>>(), MyGovWebViewClient.parseQuery("app://cb"))
        assertEquals(emptyMap<String, List<String>>(), MyGovWebViewClient.parseQuery("app://cb?"))
    }

    @Test
    fun parseQueryKeepsEveryValueOfARepeatedKey() {
        // A repeated key collects its values in the order they appear, even with another key
        // between them.
        assertEquals(listOf("one", "two"), MyGovWebViewClient.parseQuery("app://cb?state=one&code=c&state=two")["state"])
    }

    @Test
    fun sharedSecretCallableReturnsTheServerBodyForAValidToken() {
        val client = component.httpClientProvider.get()
        // register() signs in through the server and returns the access token first and the secret
        // second; only the token is passed here.
        val secret = SharedSecretCallable(RuntimeEnvironment.getApplication(), client, StandInClient.register().first, component.urlGeneratorProvider.get()).call()
        // The result is the raw JSON text with one "secret" field of base64 characters; the secret
        // itself is also the failure message.
        assertTrue(secret, secret!!.matches(Regex("""\{"secret":"[A-Za-z0-9+/]+=*"\}""")))
    }

    @Test
    fun sharedSecretCallableTriesAnUnknownTokenFourTimesThenThrows() {
        // "unknown" is a token the server never issued, so every POST is refused with 401.
        val callable = SharedSecretCallable(RuntimeEnvironment.getApplication(), component.httpClientProvider.get(), "unknown", component.urlGeneratorProvider.get())
        val start = System.nanoTime()
        try {
            callable.call()
            fail("no exception")
        } catch (e: RuntimeException) {
            assertTrue(e.message, e.message!!.contains("401"))
        }
        // Waits of 0.5 + 1 + 2 + 4 s between the four POSTs
        assertTrue((System.nanoTime() - start) / 1_000_000 >= 7_400)
        // One DEBUG line per attempt under the callable's tag, so the count pins the number of
        // POSTs to four.
        assertEquals(4, ShadowLog.getLogsForTag("SharedSecretCallable").count { it.type == Log.DEBUG })
    }
}
