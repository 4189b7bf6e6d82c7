package app.auth.mygov

import android.util.Log
import app.events.EventBus
import app.events.message.LoadingEvent
import h.c0
import h.w
import h.z
import java.io.IOException
import java.util.concurrent.Callable

/**
 * Exchanges the authorisation code for a token, showing a loading indicator for the duration.
 */
class TokenUrlCallable(private val myGovOauthClient: MyGovOauthClient, private val httpClient: w, private val eventBus: EventBus, private val processing: String) : Callable<c0> {

    /**
     * This must be set through setAuthCode before call runs.
     */
    private var authCode: String = ""

    override fun call(): c0 {
        eventBus.post(LoadingEvent(true, processing))
        val response: c0
        try {
            val tokenRequest = myGovOauthClient.buildTokenRequest(this.authCode)
            val builder = z.a()
            builder.a(myGovOauthClient.buildTokenUrl())
            builder.a("POST", tokenRequest)
            val request: z = builder.a()
            Log.d("TokenUrlCallable", this.myGovOauthClient.buildTokenUrl())

            try {
                response = this.httpClient.a(request).a()
            } catch (e: IOException) {
                throw RuntimeException("Connection Error", e)
            }
        } catch (e: Throwable) {
            this.eventBus.post(LoadingEvent(false, null))
            throw e
        }
        this.eventBus.post(LoadingEvent(false, null))
        return response
    }

    fun setAuthCode(param: String) {
        authCode = param
    }
}
