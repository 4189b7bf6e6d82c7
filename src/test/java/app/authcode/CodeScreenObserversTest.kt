package app.authcode

import android.os.Looper
import app.auth.model2.TotpCredentials
import app.di.AppComponentImpl
import au.gov.welsarix.centrelink.mygovauthenticator.app.MyGovAuthenticatorApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CodeScreenObserversTest {
    private val component get() = MyGovAuthenticatorApplication.instance.appComponent as AppComponentImpl

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aTokenIsShownInTwoHalvesAndSpokenDigitByDigit() {
        val model = component.authCodeViewModelProvider.get()
        TokenObserver(model).onNext(TotpCredentials("123456", component.clockSyncProvider.get()))
        idle()
        assertEquals("123 456", model.secondsLeft.value)
        assertEquals("Your current token is 1. 2. 3. 4. 5. 6. ", model.tokenLabel.value)
    }

    @Test
    fun theCountdownTextIsSingularOnlyAtOneSecond() {
        val model = component.authCodeViewModelProvider.get()
        val observer = SecondsRemainingObserver(model)
        for ((seconds, text) in listOf(3 to "seconds left", 1 to "second left", 30 to "seconds left")) {
            observer.onNext(seconds)
            idle()
            assertEquals("$seconds", model.tokenText.value)
            assertEquals("at $seconds", text, model.countdownText.value)
        }
    }
}
