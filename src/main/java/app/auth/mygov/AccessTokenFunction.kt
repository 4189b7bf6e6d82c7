package app.auth.mygov

import android.text.TextUtils
import android.util.Log
import f.a.o.e_2
import h.c0

class AccessTokenFunction(private val client: MyGovOauthClient) : e_2<c0, Boolean> {

    /**
     * Returns true only when handleTokenResponse leaves a non-empty access token; a null g returns
     * false first.
     */
    override fun apply(response: c0): Boolean {
        val responseStr: String?
        if (response.g == null) {
            Log.e(TAG, "response is null")
            return false
        } else {
            responseStr = response.g!!.m()
            Log.v(TAG, "response = '$responseStr'")
            client.handleTokenResponse(responseStr)
            val accessToken = client.accessToken
            return !TextUtils.isEmpty(accessToken)
        }
    }

    companion object {
        private val TAG = "GetAccessTokenFunction"
    }
}
