package app.auth.mygov

import android.content.Context
import android.util.Log
import androidx.preference.PreferenceManager
import app.settings.UrlGenerator
import h.b0
import h.c0
import h.e_2
import h.w
import h.z
import java.io.IOException
import java.util.concurrent.Callable

/**
 * Fetches the TOTP shared secret for the stored clientId, using the caller's access token.
 */
class SharedSecretCallable(context: Context, private val httpClient: w, private val accessToken: String?, urlGenerator: UrlGenerator) : Callable<String> {

    private val requestUrl: String
    private var sharedSecret: String? = null
    private var lastError: String? = null

    init {
        val apiServerName = urlGenerator.apiServerName
        val databasePreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val clientId = databasePreferences.getString("clientId", "")
        requestUrl = String.format("%1\$s/authbiz-ext-sec/api/v1/authclients/%2\$s/totpcredential.json", apiServerName, clientId)
    }

    @Suppress("TooGenericExceptionThrown")
    override fun call(): String? {
        var result = false
        var retries = 1
        var waitTime = 500
        // This makes up to four POSTs. After each failure it sleeps 500, 1000, 2000, then 4000 ms,
        // so four failures wait 7.5 s in total before the final throw.
        while (!result && retries <= 4) {
            val body = b0.a(null, ByteArray(0))
            val builder = z.a()
            builder.a(requestUrl)
            builder.c.a("Authorization", "Bearer $accessToken")
            builder.a("POST", body)
            val request = builder.a()
            Log.d("SharedSecretCallable", requestUrl)
            val httpCall: e_2
            // An IOException is not retried. It ends the loop at once as a RuntimeException.
            try {
                httpCall = httpClient.a(request)
            } catch (e: IOException) {
                throw RuntimeException("Connection error", e)
            }

            try {
                val response = httpCall.a()
                result = readSharedSecret(response)
            } catch (e: IOException) {
                throw RuntimeException("Connection error", e)
            }

            if (!result) {
                val errorMessage = if (lastError != null) lastError else "No error message found"
                Log.e("SharedSecretCallable", errorMessage)
                try {
                    Thread.sleep(waitTime.toLong())
                } catch (e: InterruptedException) {
                    throw RuntimeException(e)
                }

                ++retries
                waitTime *= 2
            }
        }
        // result is true only after sharedSecret was read, so the returned text comes from the
        // successful attempt.
        if (!result) {
            throw RuntimeException(lastError)
        } else {
            return sharedSecret
        }
    }

    /**
     * Every false branch sets lastError, which the loop logs and the final exception carries.
     */
    private fun readSharedSecret(response: c0?): Boolean {
        return when {
            response == null -> {
                lastError = "response is null"
                false
            }
            !response.a() -> {
                lastError = "response is not a successful response. response code = ${response.c}"
                false
            }
            response.g == null -> {
                lastError = "response body is null"
                false
            }
            else -> {
                try {
                    sharedSecret = response.g.m()
                    return true
                } catch (e: IOException) {
                    lastError = "IOException occurred while trying to read shared secret\n${e.message}"
                    Log.e("SharedSecretCallable", lastError, e)
                }
                return false
            }
        }
    }
}
