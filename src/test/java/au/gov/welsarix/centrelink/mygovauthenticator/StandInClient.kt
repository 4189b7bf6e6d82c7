package au.gov.welsarix.centrelink.mygovauthenticator

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Talks to the stand-in server as a registered device would, for tests that start with a secret.
 */
object StandInClient {
    private const val BASE = "http://localhost:8089"
    private const val REDIRECT = "mygovauthenticator://oauth/callback"
    private val http = OkHttpClient()

    private fun post(path: String, token: String?, body: okhttp3.RequestBody) = http.newCall(
        Request.Builder().url(BASE + path).post(body).apply { token?.let { header("Authorization", "Bearer $it") } }.build()
    ).execute()

    /** Signs in and fetches a secret; returns the access token and the secret. */
    fun register(): Pair<String, String> {
        val page = http.newCall(Request.Builder()
            .url("$BASE/mga/sps/oauth/oauth20/authorize?state=s&client_id=mygovauthenticator&redirect_uri=$REDIRECT").build())
            .execute().body!!.string()
        val code = Regex("code=([0-9a-f]+)").find(page)!!.groupValues[1]
        val form = FormBody.Builder().add("client_id", "mygovauthenticator").add("redirect_uri", REDIRECT)
            .add("grant_type", "authorization_code").add("code", code).build()
        val token = JSONObject(post("/mga/sps/oauth/oauth20/token", null, form).body!!.string()).getString("access_token")
        val secret = JSONObject(post("/authbiz-ext-sec/api/v1/authclients/mygovauthenticator/totpcredential.json",
            token, ByteArray(0).toRequestBody()).body!!.string()).getString("secret")
        return token to secret
    }

    /** Whether the server accepts the code for the token's secret now. */
    fun verify(token: String, code: String) =
        post("/authbiz-ext-sec/api/v1/authclients/mygovauthenticator/totpverify.json", token,
            "{\"password\":$code}".toRequestBody()).use { it.isSuccessful }
}
