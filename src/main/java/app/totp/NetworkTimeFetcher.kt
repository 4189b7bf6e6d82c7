package app.totp

import android.util.Log
import app.settings.UrlGenerator
import h.w
import h.y
import h.z
import java.io.BufferedReader
import java.io.InputStreamReader

class NetworkTimeFetcher(
        val httpClient: w,
        urlGenerator: UrlGenerator
) {

    /**
     * The URL is built once when this object is constructed, so a later change to apiServerName
     * does not reach this instance.
     */
    val timeSyncUrl: String = String.format(
            "%1\$s/authbiz-ext-unsec/api/v1/meta/time.json", urlGenerator.apiServerName)

    fun fetchRawTime(): String {
        Log.i("NetworkTimeProvider", "timeSyncUrl = '$timeSyncUrl'")
        val request = z.a()
        request.a(timeSyncUrl)
        val httpRequest = request.a()

        Log.d("NetworkTimeProvider", "Synchronising local clock with remote clock: $timeSyncUrl")

        val call = httpClient.a(httpRequest)
        val response = (call as y).a()

        // Any non-success response becomes a RuntimeException carrying the response code. Callers
        // never get a partial body.
        if (!response.a()) {
            val message = "Request for network time was unsuccessful: ${response.c}"
            Log.e("NetworkTimeProvider", message)
            throw RuntimeException("Unsuccessful response returned from server: ${response.c}")
        }

        Log.d("NetworkTimeProvider", "Response is successful")

        val responseBody = response.g

        if (responseBody == null) {
            Log.e("NetworkTimeProvider", "Server response is null")
            throw RuntimeException("Null response from server")
        }

        val inputStream = responseBody.l().k()
        val bufferedReader = BufferedReader(InputStreamReader(inputStream))

        val stringBuilder = StringBuilder()

        var line: String? = null

        // readLine strips line terminators, so a multi-line body is returned joined with no
        // separators.
        do {
            line = bufferedReader.readLine()
            if (line != null) {
                stringBuilder.append(line)
            } else {
                break
            }
        } while (true)
        responseBody.close()

        val serverResponseDate = stringBuilder.toString()

        Log.d("NetworkTimeProvider", serverResponseDate)

        return serverResponseDate
    }
}
