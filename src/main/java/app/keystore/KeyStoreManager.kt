/*
 * Stores, reads and removes encrypted string values by key, and reports whether the keystore
 * exists.
 */
package app.keystore

import android.content.Context

interface KeyStoreManager {
    fun keyStoreExists(context: Context): Boolean

    fun encryptAndSave(context: Context, key: String, value: String): Boolean

    fun loadAndDecrypt(context: Context, key: String): String?

    fun delete(context: Context, key: String): Boolean
}
