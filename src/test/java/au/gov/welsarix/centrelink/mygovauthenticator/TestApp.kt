package au.gov.welsarix.centrelink.mygovauthenticator

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.Navigation
import au.gov.welsarix.centrelink.mygovauthenticator.activities.MyGovCodeGeneratorActivity
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * Drives the app as its user would: starts the launcher activity and waits for the main looper
 * and the app's background threads.
 */
object TestApp {
    fun launch(): ActivityController<MyGovCodeGeneratorActivity> {
        // Frames run only as the clock advances, so the code screen's progress animation, renewed
        // every step, does not keep the looper busy for ever
        ShadowChoreographer.setPaused(true)
        return Robolectric.buildActivity(MyGovCodeGeneratorActivity::class.java).setup()
    }

    /** Runs what the main looper has due, and the next frame. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))

    /** Idles the main looper until the condition holds, letting background threads run. */
    fun waitUntil(seconds: Int = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("condition not met in $seconds s")
    }

    fun destination(activity: MyGovCodeGeneratorActivity): Int? =
        Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination?.id

    fun waitForDestination(activity: MyGovCodeGeneratorActivity, id: Int) = waitUntil { destination(activity) == id }

    /** The texts of the shown views, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
