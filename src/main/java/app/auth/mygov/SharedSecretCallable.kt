/*
 * Fetches a shared secret as response text by POSTing an empty body with a bearer token to a
 * per-client TOTP credential URL on the API server. The URL is built once in init from
 * apiServerName and the clientId kept in default shared preferences. call retries with doubling
 * waits while readSharedSecret either stores the body or records lastError. After the final failed
 * attempt it throws with that reason. sharedSecret and lastError are instance fields, so they keep
 * their values across calls.
 */
package app.auth.mygov

import android.content.Context
import android.util.Log
import androidx.preference.PreferenceManager
import app.settings.UrlGenerator
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.Callable

class SharedSecretCallable(context: Context, private val httpClient: OkHttpClient, private val accessToken: String?, urlGenerator: UrlGenerator) : Callable<String> {

    private val requestUrl: String
    private var sharedSecret: String? = null
    private var lastError: String? = null

    init {
        val apiServerName = urlGenerator.apiServerName
        val databasePreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val clientId = databasePreferences.getString("clientId", "")
        // If no clientId is stored, the empty default is formatted in, leaving an empty path
        // segment between authclients/ and /totpcredential.json.
        requestUrl = String.format("%1\$s/authbiz-ext-sec/api/v1/authclients/%2\$s/totpcredential.json", apiServerName, clientId)
    }

    @Suppress("TooGenericExceptionThrown")
    override fun call(): String? {
        // There are at most four attempts. After each failure the thread sleeps 500, 1000, 2000
        // and then 4000 ms, including after the last attempt, so about 7.5 s of waiting comes
        // before the final throw.
        var result = false
        var retries = 1
        var waitTime = 500
        while (!result && retries <= 4) {
            val body = ByteArray(0).toRequestBody(null)
            val builder = Request.Builder()
            builder.url(requestUrl)
            builder.addHeader("Authorization", "Bearer $accessToken")
            builder.method("POST", body)
            val request = builder.build()
            Log.d("SharedSecretCallable", requestUrl)
            val httpCall: Call
            try {
                httpCall = httpClient.newCall(request)
            } catch (e: IOException) {
                throw RuntimeException("Connection error", e)
            }

            // Transport errors are not retried: an IOException ends the loop at once, and only
            // unsuccessful or unreadable responses are retried. use closes the response after it
            // is read.
            try {
                val response = httpCall.execute()
                result = response.use { readSharedSecret(it) }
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
        if (!result) {
            // lastError holds the reason from the last attempt.
            throw RuntimeException(lastError)
        } else {
            return sharedSecret
        }
    }

    /**
     * Checks run in order: null response, non-2xx status, missing body. Each sets lastError and
     * returns false; otherwise the whole body is read as text into sharedSecret.
     */
    private fun readSharedSecret(response: Response?): Boolean {
        return when {
            response == null -> {
                lastError = "response is null"
                false
            }
            !response.isSuccessful -> {
                lastError = "response is not a successful response. response code = ${response.code}"
                false
            }
            response.body == null -> {
                lastError = "response body is null"
                false
            }
            else -> {
                try {
                    sharedSecret = response.body!!.string()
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
