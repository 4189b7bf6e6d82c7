/*
 * Turns a raw server time response, a JSON object carrying a timestamp string, into epoch
 * milliseconds. Every failure, from empty input to malformed JSON or dates, surfaces as a
 * RuntimeException.
 */
package app.settings

import android.text.TextUtils
import android.util.Log
import au.gov.welsarix.centrelink.mygovauthenticator.model.ServerTime
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Locale

class DefaultNetworkTimeParser : ConfigProvider {
    /**
     * @return the time of the server response in milliseconds since the epoch.
     */
    @Throws(RuntimeException::class)
    override fun parseServerTime(serverResponse: String?): Long {
        // Null and empty responses are both rejected here, before Gson sees them.
        if (TextUtils.isEmpty(serverResponse)) {
            throw RuntimeException("Empty serverResponse from server: '$serverResponse'")
        }

        Log.d("DefaultMyGovNetworkTime", "Received serverResponse with date: $serverResponse")

        try {
            val serverTime = Gson()
                    .fromJson<ServerTime>(serverResponse, ServerTime::class.java)

            // The trailing Z pattern letter parses a numeric zone offset such as +1000, so the
            // result is absolute epoch time whatever the device zone is.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH)
            val date = format.parse(serverTime.serverTime)

            return date!!.time
        } catch (e: Exception) {
            throw RuntimeException(
                    String.format("Failed to parse server response: '%1\$s'", serverResponse), e)
        }

    }
}
