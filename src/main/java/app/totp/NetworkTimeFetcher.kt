/*
 * Fetches the server's current-time document over HTTP and returns its body as one string, for a
 * parser to turn into epoch time. The URL is fixed once at construction from the API server name.
 * The call is synchronous and throws a RuntimeException for non-success status codes or a missing
 * body.
 */
package app.totp

import android.util.Log
import app.settings.UrlGenerator
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.BufferedReader
import java.io.InputStreamReader

class NetworkTimeFetcher(
        val httpClient: OkHttpClient,
        urlGenerator: UrlGenerator
) {

    /**
     * The path is appended directly after apiServerName, so that value must carry the scheme and
     * no trailing slash.
     */
    val timeSyncUrl: String = String.format(
            "%1\$s/authbiz-ext-unsec/api/v1/meta/time.json", urlGenerator.apiServerName)

    fun fetchRawTime(): String {
        Log.i("NetworkTimeProvider", "timeSyncUrl = '$timeSyncUrl'")
        val request = Request.Builder()
        request.url(timeSyncUrl)
        val httpRequest = request.build()

        Log.d("NetworkTimeProvider", "Synchronising local clock with remote clock: $timeSyncUrl")

        val call: Call = httpClient.newCall(httpRequest)
        // execute blocks until the response arrives, so this method has to run off the Android
        // main thread, which refuses network access.
        val response = call.execute()

        if (!response.isSuccessful) {
            val message = "Request for network time was unsuccessful: ${response.code}"
            Log.e("NetworkTimeProvider", message)
            // Closing before the throw releases the connection, because no caller gets the
            // response to close it.
            response.close()
            throw RuntimeException("Unsuccessful response returned from server: ${response.code}")
        }

        Log.d("NetworkTimeProvider", "Response is successful")

        val responseBody = response.body

        if (responseBody == null) {
            Log.e("NetworkTimeProvider", "Server response is null")
            throw RuntimeException("Null response from server")
        }

        val inputStream = responseBody.source().inputStream()
        val bufferedReader = BufferedReader(InputStreamReader(inputStream))

        val stringBuilder = StringBuilder()

        var line: String? = null

        try {
            // Lines are joined without separators; that is harmless for a JSON body but would
            // merge lines in any multi-line text.
            do {
                line = bufferedReader.readLine()
                if (line != null) {
                    stringBuilder.append(line)
                } else {
                    break
                }
            } while (true)
        } finally {
            // The finally block closes the body even when reading throws, so the stream is
            // released on both paths.
            responseBody.close()
        }

        val serverResponseDate = stringBuilder.toString()

        Log.d("NetworkTimeProvider", serverResponseDate)

        return serverResponseDate
    }
}
