/*
 * Turns an OkHttp token response into a success flag for an RxJava chain. The body text goes to
 * the shared client for parsing, and the flag comes from the client's accessToken afterwards.
 */
package app.auth.mygov

import android.text.TextUtils
import android.util.Log
import io.reactivex.functions.Function
import okhttp3.Response

class AccessTokenFunction(private val client: MyGovOauthClient) : Function<Response, Boolean> {

    /**
     * Returns true only when handleTokenResponse leaves a non-empty access token; a null body returns
     * false first.
     */
    override fun apply(response: Response): Boolean {
        val responseStr: String?
        if (response.body == null) {
            Log.e(TAG, "response is null")
            return false
        } else {
            // string() reads and consumes the body, so it cannot be read again further down the
            // chain.
            responseStr = response.body!!.string()
            Log.v(TAG, "token response received")
            client.handleTokenResponse(responseStr)
            val accessToken = client.accessToken
            return !TextUtils.isEmpty(accessToken)
        }
    }

    companion object {
        private val TAG = "GetAccessTokenFunction"
    }
}
