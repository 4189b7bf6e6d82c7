/*
 * Checks the encrypted key store fetched from the app component. encryptAndSave writes ciphertext
 * into the app preferences and creates a keystore file under filesDir. keyStoreExists reports
 * whether that file is there, and loadAndDecrypt reads the preference back. Deleting the file
 * leaves the saved value unreadable.
 */
package app.keystore

import app.di.AppComponentImpl
import au.gov.welsarix.centrelink.mygovauthenticator.app.MyGovAuthenticatorApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EncryptedKeyStoreTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val component get() = MyGovAuthenticatorApplication.instance.appComponent as AppComponentImpl

    @Test
    fun savedValuesAreStoredEncryptedAndDecryptBack() {
        val keyStore = component.keyStoreManagerProvider.get()
        // A fresh application has no keystore before its first save.
        assertFalse(keyStore.keyStoreExists(context))

        assertTrue(keyStore.encryptAndSave(context, "sharedSecret", "plain secret text"))
        assertTrue(keyStore.keyStoreExists(context))
        // Reads the raw preference under the same key to see what is actually stored.
        val stored = component.preferencesManagerProvider.get().getPreferences(context).getString("sharedSecret", null)!!
        assertFalse(stored, stored.contains("plain secret text"))
        assertEquals("plain secret text", keyStore.loadAndDecrypt(context, "sharedSecret"))
        // A key that was never saved decrypts to null, not to an empty string.
        assertNull(keyStore.loadAndDecrypt(context, "neverSaved"))
    }

    @Test
    fun aDeletedKeystoreFileLeavesNothingToDecrypt() {
        val keyStore = component.keyStoreManagerProvider.get()
        assertTrue(keyStore.encryptAndSave(context, "sharedSecret", "plain secret text"))
        // The file is named secret.keystore in filesDir; delete() returning true proves the save
        // created it there.
        assertTrue(File(context.filesDir, "secret.keystore").delete())

        assertFalse(keyStore.keyStoreExists(context))
        // With the file gone, loading the saved key gives null instead of throwing.
        assertNull(keyStore.loadAndDecrypt(context, "sharedSecret"))
    }
}
