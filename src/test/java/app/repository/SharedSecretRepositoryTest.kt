/*
 * Checks the data repository's shared-secret life cycle of save, check, read and clear, using the
 * repository from the app component.
 */
package app.repository

import app.auth.model2.SharedSecret
import app.di.AppComponentImpl
import au.gov.welsarix.centrelink.mygovauthenticator.app.MyGovAuthenticatorApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedSecretRepositoryTest {
    @Test
    fun saveHasGetAndClearTheSharedSecret() {
        val repository = (MyGovAuthenticatorApplication.instance.appComponent as AppComponentImpl).dataRepositoryProvider.get()
        assertFalse(repository.hasSharedSecret())
        // With nothing saved, the getter still returns a SharedSecret, whose secret is an empty
        // string.
        assertEquals("", repository.sharedSecret.secret)

        repository.saveSharedSecret(SharedSecret("c2VjcmV0"))
        assertTrue(repository.hasSharedSecret())
        assertEquals("c2VjcmV0", repository.sharedSecret.secret)

        // Clearing returns the repository to the same state as before any save.
        repository.clearSharedSecret()
        assertFalse(repository.hasSharedSecret())
        assertEquals("", repository.sharedSecret.secret)
    }
}
