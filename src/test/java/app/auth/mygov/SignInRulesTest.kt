package app.auth.mygov

import android.util.Log
import androidx.preference.PreferenceManager
import app.di.AppComponentImpl
import au.gov.welsarix.centrelink.mygovauthenticator.R
import au.gov.welsarix.centrelink.mygovauthenticator.app.MyGovAuthenticatorApplication
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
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
        val query = MyGovWebViewClient.parseQuery("app://cb?co%64e=a%2Bb%20c&state=X%3DY&sum=1+2&flag?next=1")
        assertEquals(mapOf("code" to listOf("a+b c"), "state" to listOf("X=Y"), "sum" to listOf("1 2"), "flag" to listOf("")), query)
        assertEquals(emptyMap<String, List<String>>(), MyGovWebViewClient.parseQuery("app://cb"))
        assertEquals(emptyMap<String, List<String>>(), MyGovWebViewClient.parseQuery("app://cb?"))
    }

    @Test
    fun parseQueryKeepsEveryValueOfARepeatedKey() {
        assertEquals(listOf("one", "two"), MyGovWebViewClient.parseQuery("app://cb?state=one&code=c&state=two")["state"])
    }

    @Test
    fun sharedSecretCallableReturnsTheServerBodyForAValidToken() {
        val client = component.webClientProvider.get()
        val secret = SharedSecretCallable(RuntimeEnvironment.getApplication(), client, accessToken(client), component.secureStoreProvider.get()).call()
        assertTrue(secret, secret!!.matches(Regex("""\{"secret":"[A-Za-z0-9+/]+=*"\}""")))
    }

    @Test
    fun sharedSecretCallableTriesAnUnknownTokenFourTimesThenThrows() {
        val callable = SharedSecretCallable(RuntimeEnvironment.getApplication(), component.webClientProvider.get(), "unknown", component.secureStoreProvider.get())
        val start = System.nanoTime()
        try {
            callable.call()
            fail("no exception")
        } catch (e: RuntimeException) {
            assertTrue(e.message, e.message!!.contains("401"))
        }
        // Waits of 0.5 + 1 + 2 + 4 s between the four POSTs
        assertTrue((System.nanoTime() - start) / 1_000_000 >= 7_400)
        assertEquals(4, ShadowLog.getLogsForTag("SharedSecretCallable").count { it.type == Log.DEBUG })
    }

    /** The browser's part of the sign-in against the stand-in: authorize, then the code-for-token exchange. */
    private fun accessToken(client: OkHttpClient): String {
        val redirect = "mygovauthenticator://oauth/callback"
        val authorize = "http://localhost:8089/mga/sps/oauth/oauth20/authorize?response_type=code&state=s&client_id=mygovauthenticator&redirect_uri=$redirect"
        val page = client.newCall(Request.Builder().url(authorize).build()).execute().body!!.string()
        val code = Regex("code=([0-9a-f]+)").find(page)!!.groupValues[1]
        val form = FormBody.Builder().add("client_id", "mygovauthenticator").add("redirect_uri", redirect)
            .add("grant_type", "authorization_code").add("code", code).build()
        val request = Request.Builder().url("http://localhost:8089/mga/sps/oauth/oauth20/token").post(form).build()
        return JSONObject(client.newCall(request).execute().body!!.string()).getString("access_token")
    }
}
