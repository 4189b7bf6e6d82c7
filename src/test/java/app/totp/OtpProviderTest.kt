/*
 * Checks OtpProvider. Its CodeGenerator turns a base64 secret and a step number into a six-digit
 * HMAC-SHA512 code. getToken feeds it the step taken from the provider's totpClock, which includes
 * timeCorrection. The provider comes from the app component, and the test sets the correction
 * directly on that provider's clock.
 */
package app.totp

import app.auth.model2.SharedSecret
import app.di.AppComponentImpl
import au.gov.welsarix.centrelink.mygovauthenticator.app.MyGovAuthenticatorApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OtpProviderTest {
    // Base64 of the RFC 6238 64-byte SHA-512 seed "1234567890" x 6 + "1234"; the expected codes were computed
    // with python3 hmac/hashlib.sha512 over the 8-byte big-endian step and dynamic truncation.
    private val secret = "MTIzZQK1Kai8NQUqByS3Ogu5VZYuKtN0OOD0LYsmTMJyVAS6Tjo0XHTkVeP7Dgm0DASpPaY2KVW5XPfbIYJhPT=="

    @Test
    fun generateGivesTheTruncatedHmacSha512CodeZeroPaddedAndRejectsAnEmptySecret() {
        // Steps 37037036 and 37037037 are neighbours, and their codes share nothing.
        assertEquals("693936", OtpProvider.CodeGenerator.generate(secret, 1))
        assertEquals("943326", OtpProvider.CodeGenerator.generate(secret, 37037037))
        // Codes keep their leading zeros: "091201" has one and "005816" has two, so the result is
        // a padded string, not a number.
        assertEquals("091201", OtpProvider.CodeGenerator.generate(secret, 37037036))
        assertEquals("005816", OtpProvider.CodeGenerator.generate(secret, 163))
        // An empty or null secret throws rather than producing a code.
        assertThrows(RuntimeException::class.java) { OtpProvider.CodeGenerator.generate("", 1) }
        assertThrows(RuntimeException::class.java) { OtpProvider.CodeGenerator.generate(null, 1) }
    }

    @Test
    fun getTokenIsAbsentWithoutASecretAndFollowsTheCorrectedClock() {
        val provider = (MyGovAuthenticatorApplication.instance.appComponent as AppComponentImpl).otpSourceProvider.get() as OtpProvider
        // With no secret, or an empty one, getToken gives an empty Optional instead of throwing.
        assertFalse(provider.getToken(null).isPresent)
        assertFalse(provider.getToken(SharedSecret("")).isPresent)

        // Ten hours in milliseconds: 10 × 3,600,000 = 36,000,000.
        val correction = 10 * 3_600_000L
        provider.totpClock.timeCorrection = correction
        repeat(3) {
            // The expected step uses the same corrected time, so the codes match only if getToken
            // applies the correction.
            val step = (System.currentTimeMillis() + correction) / 30_000
            val token = provider.getToken(SharedSecret(secret)).get().token
            // Retry when a 30 s boundary fell between the two readings.
            if (step == (System.currentTimeMillis() + correction) / 30_000) {
                assertEquals(OtpProvider.CodeGenerator.generate(secret, step), token)
                // One reading that falls inside a single step is enough.
                return
            }
        }
        // Crossing a step boundary three times in a row is not expected, so this fails the test.
        fail("crossed a step boundary three times")
    }
}
