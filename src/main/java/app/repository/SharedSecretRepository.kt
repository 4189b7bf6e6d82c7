/*
 * Keeps one shared secret encrypted through the key store manager under the entry name
 * "sharedSecret", and mirrors its presence in a "sharedSecretSaved" preferences flag. Every method
 * takes its context from the application singleton instead of a parameter. hasSharedSecret answers
 * from the flag alone without decrypting, so the flag is only as accurate as the save and clear
 * calls that set it.
 */
package app.repository

import android.text.TextUtils
import app.auth.model2.SharedSecret
import app.keystore.KeyStoreManager
import app.settings.PreferencesManager
import app.settings.Tracing
import au.gov.welsarix.centrelink.mygovauthenticator.app.MyGovAuthenticatorApplication

open class SharedSecretRepository(
    val preferencesManager: PreferencesManager,
    private val keyStoreManager: KeyStoreManager
) : DataRepository {

    override fun saveSharedSecret(sharedSecret: SharedSecret) {

        val context = MyGovAuthenticatorApplication.instance.applicationContext

        // Persist the secret in an encrypted form
        val saved = keyStoreManager.encryptAndSave(
            context,
            "sharedSecret",
            sharedSecret.secret
        )

        // Update the preferences to record whether we have written the encrypted secret
        if (saved) {

            // Persist the flag
            val preferences = preferencesManager.getPreferences(context)
            // Reached only when encryptAndSave reports success, so a failed save leaves the flag
            // as it was; apply writes the flag asynchronously.
            val editor = preferences.edit()
            editor.putBoolean("sharedSecretSaved", true)
            editor.apply()
        }
    }

    override fun clearSharedSecret() {

        val context = MyGovAuthenticatorApplication.instance.applicationContext

        // Remove from the device
        keyStoreManager.delete(context, "sharedSecret")

        // Set flag that it was removed
        val preferences = preferencesManager.getPreferences(context)
        // The flag is set to false after the delete call, whatever that call did.
        val editor = preferences.edit()
        editor.putBoolean("sharedSecretSaved", false)
        editor.apply()

    }

    override fun getSharedSecret(): SharedSecret {

        Tracing.begin()
        try {

            val context = MyGovAuthenticatorApplication.instance.applicationContext

            // Retrieve the encrypted shared secret
            val secret = keyStoreManager.loadAndDecrypt(context, "sharedSecret")

            // A null or empty result yields a SharedSecret holding an empty string, so callers get
            // an object on every path, never null.
            if (!TextUtils.isEmpty(secret)) {
                return SharedSecret(secret!!)
            }

            // Otherwise return an empty secret
            return SharedSecret("")

        } finally {

            // In finally, so every begin is matched by an end, even when decryption throws.
            Tracing.end()
        }
    }

    override fun hasSharedSecret(): Boolean {
        val context = MyGovAuthenticatorApplication.instance.applicationContext
        return preferencesManager.getPreferences(context).getBoolean("sharedSecretSaved", false)
    }
}
