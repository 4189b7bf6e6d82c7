package au.gov.welsarix.centrelink.mygovauthenticator.model

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log

import androidx.annotation.Keep

import app.auth.model2.Version

import com.google.gson.Gson
import com.google.gson.JsonParseException

/**
 * Holds meta data sent back from the server about the current mygov auth app
 */
class AuthAppMetaData {

    var rawResponse: String? = null
    var serverMetaData: ServerMetaData? = null

    /**
     * Compare the app version in the server meta data against this app's version, and return true
     * if the app version is older and it's time to update the app
     */
    fun isUpdateRequired(context: Context): Boolean {
        // With no server data, an update is never required.
        if (serverMetaData != null) {
            val appVersion = try {
                val packageManager = context.packageManager
                val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
                Version(packageInfo.versionName)
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e(LOG_TAG, "Failed to get package info", e)
                // If the app's own package info can't be read, it is compared as version 1.0.0.
                // That forces an update whenever the server minimum is higher.
                Version("1.0.0") // just use the old faithful
            }
            // parse only sets serverMetaData when minAndroidAppVersion is non-empty, so the !!
            // holds for parsed instances but can throw for one set by hand.
            val requiredVersion = Version(serverMetaData!!.minAndroidAppVersion!!)
            Log.d(LOG_TAG, String.format("Comparing app version %1\$s against required version %2\$s", appVersion.toString(), requiredVersion.toString()))
            // Strictly older: an equal version needs no update.
            return appVersion < requiredVersion
        }
        return false
    }

    /**
     * Equality rests only on rawResponse, so two instances built from the same response text are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other is AuthAppMetaData) {
            return TextUtils.equals(rawResponse, other.rawResponse)
        }
        return false
    }

    override fun hashCode(): Int {
        return when {
            rawResponse != null -> rawResponse.hashCode()
            else -> 0
        }
    }

    @Keep
    class ServerMetaData {
        @Keep
        var minAndroidAppVersion: String? = null

        @Keep // let obfuscators know not to mangle this field name
        var minIOSAppVersion: String? = null
    }

    companion object Factory {

        private const val LOG_TAG = "AuthAppMetaData"

        /**
         * Parses the response from the server meta data endpoint.
         */
        fun parse(response: String?): AuthAppMetaData {
            // A null or empty response gives an empty instance, which never requires an update.
            if (TextUtils.isEmpty(response)) {
                return AuthAppMetaData()
            }
            try {
                val serverData = Gson().fromJson(response, ServerMetaData::class.java)
                // A response without minAndroidAppVersion is treated like no response, and
                // rawResponse stays null.
                return if (serverData != null && !TextUtils.isEmpty(serverData.minAndroidAppVersion)) {
                    val appData = AuthAppMetaData()
                    appData.rawResponse = response
                    appData.serverMetaData = serverData
                    appData
                } else {
                    Log.d(LOG_TAG, String.format("Response from server doesn't contain '%1\$s': %2\$s", "minAndroidAppVersion", response))
                    AuthAppMetaData()
                }
            } catch (e: JsonParseException) {
                Log.e(LOG_TAG, String.format("Failed to parse server response '%1\$s'", if (response != null) response else "<null>"), e)
                return AuthAppMetaData()
            }
        }
    }
}
