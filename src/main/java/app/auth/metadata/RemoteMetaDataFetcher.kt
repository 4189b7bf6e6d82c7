/*
 * Downloads the metadata JSON for the stored client id from the API server, saves it through the
 * repository's preferences and returns it. fetchMetaData wraps it in Single.fromCallable, so each
 * retry calls call again. Every failure is thrown as a RuntimeException, and that exception
 * becomes the error that drives those retries.
 */
package app.auth.metadata

import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.preference.PreferenceManager
import okhttp3.Request
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.Callable

class RemoteMetaDataFetcher(private val repository: AuthAppRepositoryImpl, private val context: Context) : Callable<String>
{
    @Throws(RuntimeException::class)
    override fun call() : String {

        val baseUrl = repository.urlGenerator.apiServerName

        // An empty or null server name fails here, before any request is built.
        if (TextUtils.isEmpty(baseUrl))
        {
            Log.e("DefaultMyGovRepo", "fetchRemoteData: env has not been set")
            throw RuntimeException("base URL is empty")
        }

        val rawId : String?

        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Read from the default shared preferences, not through preferencesManager.
        rawId = prefs.getString("clientId","")
        val fmtStr = "%1\$s/authbiz-ext-unsec/api/v1/authclients/%2\$s/authappmetadata.json"
        val fmtArgs = arrayOf(baseUrl, rawId)
        // The server name fills the first placeholder and the client id fills the second, which is
        // the path segment just before authappmetadata.json.
        val url = String.format(fmtStr,*fmtArgs)

        try
        {
            val request = Request.Builder().url(url).build()

            Log.d("DefaultMyGovRepo", "Fetching remote data from: $url")

            // execute runs the request on the calling thread and blocks until the response
            // arrives.
            val response = repository.httpClient.newCall(request).execute()

            if (response.isSuccessful.not())
            {
                val message = "fetchRemoteData: metadata URL failed: ${response.code}"
                Log.e("DefaultMyGovRepo", message)
                // Closed here because the body is never read on this path.
                response.close()
                throw RuntimeException(message)
            }

            val responseBody = response.body

            if (responseBody == null)
            {
                Log.d("DefaultMyGovRepo", "fetchData: response body is null")
                throw RuntimeException("fetchData: response body is null")
            }

            val reader = BufferedReader(InputStreamReader(responseBody.byteStream()))
            val sb = StringBuilder()

            try
            {
                do
                {
                    // readLine drops line terminators, so the lines are joined with no separator
                    // between them.
                    val line = reader.readLine()
                    if (line == null) break;
                    sb.append(line)
                }
                while (true)
            }
            finally
            {
                responseBody.close()
            }

            val json = sb.toString()

            Log.d("DefaultMyGovRepo", "Received response with JSON: $json")

            // Saved under "remoteConfigData", the key fetchMetaData reads as the local copy on
            // its next call.
            val prefs = repository.preferencesManager.getPreferences(context)

            val editor = prefs.edit()
            editor.putString("remoteConfigData", json)
            editor.apply()

            return json
        }
        catch (e: IOException)
        {
            Log.e("DefaultMyGovRepo", "fetchData: encountered an IOException", e)
            // Only the message is carried on; the IOException itself is logged above.
            throw RuntimeException("Encountered an IOException")
        }
    }
}
