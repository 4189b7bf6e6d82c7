package au.gov.welsarix.centrelink.mygovauthenticator

import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun withNoSecretTheStartShowsWelcomePage1() {
        val activity = TestApp.launch().get()
        TestApp.waitForDestination(activity, R.id.splashPage1View)
        assertNotNull(activity.findViewById(R.id.btn_begin))
    }
}
