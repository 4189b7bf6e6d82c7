/*
 * Implements KeyStoreManager over the preferences. encryptAndSave and loadAndDecrypt both get
 * their key from loadOrCreateKey, which reads the raw key bytes from the keystore file or
 * generates and writes them, so the first save creates the file. delete removes only the
 * preference and leaves the key file in place. Security and I/O failures are logged and returned
 * as false or null instead of being thrown.
 */
package app.keystore

import android.content.Context
import android.util.Base64
import android.util.Log
import app.settings.PreferencesManager
import java.io.File
import java.io.IOException
import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Keeps values encrypted in the preferences, as "iv:ciphertext" in Base64. The key is generated
 * with keyAlgorithm on the first save and kept in a keystore file in the app's private files
 * directory; without that file nothing can be decrypted.
 */
class EncryptedKeyStore(
    context: Context,
    private val preferencesManager: PreferencesManager,
    private val keyAlgorithm: String,
    private val cipherTransformation: String
) : KeyStoreManager {

    private fun keyStoreFile(context: Context) = File(context.filesDir, KEY_STORE_FILE)

    override fun keyStoreExists(context: Context): Boolean = keyStoreFile(context).exists()

    override fun encryptAndSave(context: Context, key: String, value: String): Boolean {
        return try {
            // getInstance returns a new Cipher on each call, so concurrent calls share no cipher
            // state.
            val cipher = Cipher.getInstance(cipherTransformation)
            // No IV is passed, so the cipher picks its own, and that IV is read back from
            // cipher.iv to be stored.
            cipher.init(Cipher.ENCRYPT_MODE, loadOrCreateKey(context))
            val encrypted = cipher.doFinal(value.toByteArray(Charsets.UTF_8))
            // NO_WRAP keeps each Base64 part on one line, and ':' is not in the Base64 alphabet,
            // so a later split on it gives exactly the IV and the ciphertext.
            val stored = Base64.encodeToString(cipher.iv, Base64.NO_WRAP) + ":" + Base64.encodeToString(encrypted, Base64.NO_WRAP)
            // commit() writes synchronously and its boolean becomes the result, so false means the
            // value was not stored.
            preferencesManager.getPreferences(context).edit().putString(key, stored).commit()
        } catch (e: GeneralSecurityException) {
            Log.e(TAG, "Failed to encrypt '$key'", e)
            false
        } catch (e: IOException) {
            Log.e(TAG, "Failed to write the keystore", e)
            false
        }
    }

    /**
     * Returns null when nothing is stored under key, the keystore file is gone, or the value no
     * longer decrypts.
     */
    override fun loadAndDecrypt(context: Context, key: String): String? {
        val stored = preferencesManager.getPreferences(context).getString(key, null)
        // Checking the file first keeps loadOrCreateKey from running with no file, where it would
        // generate a new key that cannot open the stored value.
        if (stored == null || !keyStoreExists(context)) {
            return null
        }
        return try {
            val parts = stored.split(":")
            val cipher = Cipher.getInstance(cipherTransformation)
            // parts[0] is the IV saved by encryptAndSave; decryption needs the same IV that
            // encryption used.
            cipher.init(Cipher.DECRYPT_MODE, loadOrCreateKey(context), IvParameterSpec(Base64.decode(parts[0], Base64.NO_WRAP)))
            String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), Charsets.UTF_8)
        } catch (e: GeneralSecurityException) {
            Log.e(TAG, "Failed to decrypt '$key'", e)
            null
        } catch (e: IOException) {
            Log.e(TAG, "Failed to read the keystore", e)
            null
        }
    }

    override fun delete(context: Context, key: String): Boolean =
        preferencesManager.getPreferences(context).edit().remove(key).commit()

    /**
     * Synchronized so that two first-time callers on this instance cannot each generate and write
     * a key, which would leave a value encrypted under a key that was then overwritten.
     */
    @Synchronized
    private fun loadOrCreateKey(context: Context): SecretKey {
        val file = keyStoreFile(context)
        if (file.exists()) {
            // The file holds only the raw key bytes written below, so keyAlgorithm must match the
            // algorithm that generated them.
            return SecretKeySpec(file.readBytes(), keyAlgorithm)
        }
        val secretKey = KeyGenerator.getInstance(keyAlgorithm).generateKey()
        file.writeBytes(secretKey.encoded)
        return secretKey
    }

    companion object {
        private const val TAG = "EncryptedKeyStore"
        const val KEY_STORE_FILE = "secret.keystore"
    }
}
