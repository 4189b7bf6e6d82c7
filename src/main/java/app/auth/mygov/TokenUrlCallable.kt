/*
 * Sends the token request synchronously. It posts a loading-on event with the processing text,
 * then POSTs the body from buildTokenRequest(authCode) to buildTokenUrl(). It posts a loading-off
 * event whether the request succeeds or throws.
 */
package app.auth.mygov

import android.util.Log
import app.events.EventBus2
import app.events.message.LoadingEvent
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.Callable

class TokenUrlCallable(private val myGovOauthClient: MyGovOauthClient, private val httpClient: OkHttpClient, private val eventBus: EventBus2, private val processing: String) : Callable<Response> {

    /**
     * Stays empty until setAuthCode is called; call sends whatever value is current at that
     * moment.
     */
    private var authCode: String = ""

    override fun call(): Response {
        eventBus.post(LoadingEvent(true, processing))
        val response: Response
        // A failure anywhere in building or sending the request, including in buildTokenRequest,
        // posts the loading-off event before it is rethrown. An IOException is wrapped as a
        // RuntimeException.
        try {
            val tokenRequest = myGovOauthClient.buildTokenRequest(this.authCode)
            val builder = Request.Builder()
            builder.url(myGovOauthClient.buildTokenUrl())
            builder.method("POST", tokenRequest)
            val request: Request = builder.build()
            Log.d("TokenUrlCallable", this.myGovOauthClient.buildTokenUrl())

            try {
                response = this.httpClient.newCall(request).execute()
            } catch (e: IOException) {
                throw RuntimeException("Connection Error", e)
            }
        } catch (e: Throwable) {
            this.eventBus.post(LoadingEvent(false, null))
            throw e
        }
        this.eventBus.post(LoadingEvent(false, null))
        // Any HTTP status is returned as it is. The Response is left open for the caller to
        // consume and close.
        return response
    }

    fun setAuthCode(param: String) {
        authCode = param
    }
}
