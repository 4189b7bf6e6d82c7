/*
 * Verifies a one-time code against the API server, retrying with growing delays, and returns from
 * call() whether any attempt succeeded. Each attempt reads the server name from the activity's URL
 * generator and the client id from default shared preferences, asks the activity's OTP source for
 * a token for the shared secret, and POSTs it with the bearer access token through the activity's
 * HTTP client. An attempt fails if no token is present, an IOException is thrown, the response
 * code is not 2xx or the body is null.
 */
package app.auth

import android.util.Log
import androidx.preference.PreferenceManager
import app.auth.model2.SharedSecret
import au.gov.welsarix.centrelink.mygovauthenticator.activities.MapActivity
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.util.concurrent.Callable

class AuthCodeChecker(private val activity: MapActivity, private val accessToken: String, private val authInput: SharedSecret) : Callable<Boolean> {
    override fun call(): Boolean {
        var checkFailed = true
        var tryNumber = 1
        var msDelay = 500
        // At most four attempts are made, and the loop stops as soon as one succeeds.
        while (checkFailed && tryNumber <= 4) {
            val apiServerName = activity.urlGenerator.apiServerName
            val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity)
            val clientId = sharedPrefs.getString("clientId", "")
            // The server name and client id are read again on every attempt, and a missing client
            // id becomes an empty path segment.
            val url = String.format("%1\$s/authbiz-ext-sec/api/v1/authclients/%2\$s/totpverify.json", apiServerName, clientId)
            Log.d(TAG, url)
            val tokenRef = activity.otpSource.getToken(authInput)
            if (tokenRef.isPresent) {
                val token = tokenRef.get().token
                val requestBody = "{\"password\":$token}"
                    .toByteArray(Charsets.UTF_8)
                    .toRequestBody()
                val request = Request.Builder()
                    .url(url)
                    .addHeader("Authorization", "Bearer $accessToken")
                    .addHeader("Content-Type", "application/json")
                    .method("POST", requestBody)
                    .build()
                val response = activity.httpClient.newCall(request)
                var err: String? = null
                try {
                    // execute() blocks this thread until a response arrives or an IOException is
                    // thrown.
                    val result = response.execute()
                    Log.d(TAG, "checkAuthCode: response code = ${result.code}")
                    if (result.isSuccessful) {
                        val rbody = result.body
                        if (rbody != null) {
                            // string() reads the whole body, and success needs both a 2xx code and
                            // a non-null body.
                            Log.d(TAG, "checkAuthCode: ${rbody.string()}")
                            checkFailed = false
                        }
                        else err = "checkAuthCode: responseBody is null"
                    }
                    else err = "checkAuthCode: response code was not successful"
                    result.close()
                }
                catch(ex: IOException) {
                    Log.e(TAG, "checkAuthCode: ", ex)
                    err = null
                }
                if (err != null)
                    Log.e(TAG, err)
            }
            // The thread sleeps after every failure, including the fourth, so the delays are 500,
            // 1000, 2000 and 4000 ms.
            if(checkFailed) {
                activity.sleepMillis(msDelay)
                // exponential backoff between attempts
                tryNumber++
                msDelay *= 2
            }
        }

        // This is true only if some attempt got a 2xx response with a body.
        return !checkFailed
    }

    companion object {
        private const val TAG = "MapActivity"
    }

}
