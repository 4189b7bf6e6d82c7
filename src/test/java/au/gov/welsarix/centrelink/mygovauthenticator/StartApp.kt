package au.gov.welsarix.centrelink.mygovauthenticator

import androidx.appcompat.widget.Toolbar
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StandInServer
import java.net.BindException

/**
 * The app's start (README): the stand-in server, then the app as its manifest declares it, under
 * Robolectric; prints what the screen shows once the first screen has settled.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = try {
            StandInServer.start(8089)
        } catch (e: BindException) {
            null // one is running already
        }
        try {
            val activity = TestApp.launch().get()
            TestApp.waitUntil { TestApp.destination(activity) != R.id.startFragment }
            val title = activity.findViewById<Toolbar>(R.id.toolbar).title
            println("=== Screen: $title")
            TestApp.texts(activity.findViewById(R.id.nav_host_fragment)).forEach { println("  $it") }
        } finally {
            server?.stop()
        }
    }
}
