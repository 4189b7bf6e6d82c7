/*
 * Builds the requests for an OAuth authorization-code flow against an authentication server and
 * interprets its token replies. The constructor gathers the device name and type, the client id
 * and redirect URL from default preferences, and a random state, and fixes them into authorizeUrl
 * once. buildTokenUrl and buildTokenRequest form the code-for-token exchange. handleTokenResponse
 * parses the JSON reply, stores accessToken and posts events on the shared bus, and callers read
 * accessToken and tokenReceived after it returns.
 */
package app.auth.mygov

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import androidx.preference.PreferenceManager
import app.auth.model.ErrorDialogEvent
import app.auth.webview.result.AccessTokenEvent
import app.events.EventBus2
import app.events.message.AlertEvent
import app.settings.UrlGenerator
import au.gov.welsarix.centrelink.mygovauthenticator.R
import okhttp3.FormBody
import okhttp3.RequestBody
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import org.json.JSONException
import org.json.JSONObject

/**
 * Perform all communication with the `myGov` authentication server.
 *
 */
class MyGovOauthClient(context: Context, val eventBus: EventBus2, urlGenerator: UrlGenerator) {

    val baseUrl: String
    val authorizeUrl: String
    val clientId: String?
    val redirectUrl: String?
    var state: String

    /**
     * Becomes true only when a parsed reply carries a non-empty access token; nothing in this
     * class sets it back to false.
     */
    var tokenReceived: Boolean = false

    val refreshTokenKey: String
    val accessTokenKey: String
    val serviceUnavailableMessage: String

    /**
     * Null until handleTokenResponse parses an error-free reply; after that it holds the optString
     * result, which is empty when the key is absent.
     */
    var accessToken: String? = null


    init {

        baseUrl = urlGenerator.authServerName
        val contentResolver = context.contentResolver
        var deviceName = Settings.System.getString(contentResolver, "device_name")

        // The fallback order is device_name, then bluetooth_name, then Build.MODEL, so deviceName
        // is set before the !! below.
        if (TextUtils.isEmpty(deviceName)) {
            // device_name may be empty - use bluetooth name instead
            deviceName = Settings.System.getString(contentResolver, "bluetooth_name")
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = Build.MODEL
            }
        }
        deviceName = encodeParam(deviceName!!)

        var deviceType = Build.MANUFACTURER + " " + Build.MODEL
        // Avoids repeating the maker. For example, MANUFACTURER "Acme" and MODEL "Acme X1" give
        // "Acme X1" rather than "Acme Acme X1"; the check is case-sensitive.
        if (Build.MODEL.startsWith(Build.MANUFACTURER)) {
            deviceType = Build.MODEL
        }
        deviceType = encodeParam(deviceType)

        refreshTokenKey = context.getString(R.string.mygov_auth_refresh_token)
        accessTokenKey = context.getString(R.string.mygov_auth_access_token)

        serviceUnavailableMessage = context.getString(R.string.mygov_service_not_available)

        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Missing preferences default to an empty string, and the !! calls in buildTokenRequest
        // depend on these values being non-null.
        clientId = preferences.getString("clientId", "")

        redirectUrl = preferences.getString("redirectUrl", "")

        // The state is created once and embedded in authorizeUrl, so reassigning state later does
        // not change the URL that was already built.
        state = createState()

        authorizeUrl = String.format("%1\$s/mga/sps/oauth/oauth20/authorize?response_type=code&state=%2\$s&client_id=%3\$s&scope=totp&redirect_uri=%4\$s&device_name=%5\$s&device_type=%6\$s",
                baseUrl, state, clientId, redirectUrl, deviceName, deviceType)

        Log.d(TAG, String.format("MyGovOauthClient: '%1\$s', '%2\$s', '%3\$s'", baseUrl, clientId, redirectUrl))
    }

    fun buildTokenUrl(): String {
        return String.format("%1\$s/mga/sps/oauth/oauth20/token", baseUrl)
    }

    fun buildTokenRequest(authorizationCode: String): RequestBody {

        val formParams = FormBody.Builder()
        formParams.add("client_id", clientId!!)
        formParams.add("redirect_uri", redirectUrl!!)
        formParams.add("grant_type", "authorization_code")
        formParams.add("code", authorizationCode)
        return formParams.build()
    }

    /**
     * A reply with no error field stores accessToken, and it posts AccessTokenEvent only if a
     * refresh token is also present. invalid_token posts ErrorDialogEvent, and any other error
     * posts an AlertEvent with the service-unavailable text. Malformed JSON is only logged.
     */
    fun handleTokenResponse(responseBody: String?) {
        if (responseBody == null) {
            return
        }
        val jsonResponse: JSONObject
        try {
            jsonResponse = JSONObject(responseBody)
            val error = jsonResponse.optString("error")
            if (TextUtils.isEmpty(error)) {
                val refreshToken = jsonResponse.optString(refreshTokenKey)

                accessToken = jsonResponse.optString(accessTokenKey)
                if (!TextUtils.isEmpty(accessToken)) {
                    tokenReceived = true
                }
                // A reply holding an access token but no refresh token still sets tokenReceived,
                // but it posts no event.
                if (!TextUtils.isEmpty(refreshToken)) {
                    eventBus.post(AccessTokenEvent(accessToken))
                }
            } else if (error == ERROR_INVALID_TOKEN) {
                Log.e(TAG, "onTokenResponseReceived: server didn't like token")
                eventBus.post(ErrorDialogEvent())
            } else {
                Log.e(TAG, jsonResponse.optString("error_description"))
                val errorMessageEvent = AlertEvent.create(serviceUnavailableMessage)
                eventBus.post(errorMessageEvent)
            }
        } catch (e: JSONException) {
            Log.e(TAG, "Failed to parse response.", e)
        }

    }

    /**
     * Uses form encoding, so a space becomes '+'. UTF-8 is a required charset, so the catch is not
     * expected to run.
     */
    fun encodeParam(param: String): String {
        try {
            return URLEncoder.encode(param, StandardCharsets.UTF_8.name())
        } catch (e: UnsupportedEncodingException) {
            throw RuntimeException(String.format("Failed to encode '%1\$s' to %2\$s", param, StandardCharsets.UTF_8.name()))
        }

    }

    /**
     * Hashes 32 random bytes with SHA-1 and returns 40 lowercase hex characters as the OAuth state
     * value.
     */
    @Throws(Exception::class)
    private fun createState(): String {
        try {
            val salt = ByteArray(32)
            SecureRandom().nextBytes(salt)
            val digester = MessageDigest.getInstance("SHA-1")
            digester.update(salt, 0, salt.size)
            val digest = digester.digest()
            // Formatter treats a negative Byte as unsigned, so -1 prints "ff" and 10 prints "0a".
            return digest.joinToString("") { "%02x".format(it) }
        } catch (ex: Exception) {
            Log.e("StateUtils", "createState: Failed to create state", ex)
            throw RuntimeException("Failed to create state", ex)
        }

    }

    /**
     * Gives the same hex form as createState, but over the UTF-8 bytes of the given string.
     */
    @Throws(NoSuchAlgorithmException::class)
    fun sha1Hex(s: String): String {
        val digester = MessageDigest.getInstance("SHA1")
        digester.reset()
        val utf8 = Charset.forName("UTF-8")
        val bytes = s.toByteArray(utf8)
        digester.update(bytes)
        val digest = digester.digest()
        val sb = StringBuilder()
        // Each byte is masked to the range 0..255 first. For example, -1 becomes 255, plus 0x100
        // gives "1ff", and substring leaves "ff".
        for (aDigest in digest) {
            // Adding 0x100 keeps a leading zero, which substring(1) then exposes
            val hex = Integer.toString((aDigest.toInt() and 0xff) + 0x100, 16)
            sb.append(hex.substring(1))
        }
        return sb.toString()
    }

    companion object {

        val TAG = "MyGovOauthClient"
        val ERROR_INVALID_TOKEN = "invalid_token"
    }
}
