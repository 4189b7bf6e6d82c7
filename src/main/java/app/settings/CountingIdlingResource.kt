/*
 * Espresso idling resource that reports itself idle exactly when its pending counter is zero; the
 * name is checked non-null at construction, and transition callbacks are accepted but ignored.
 */
package app.settings

import androidx.test.espresso.IdlingResource
import com.google.common.base.Preconditions
import java.util.concurrent.atomic.AtomicInteger

class CountingIdlingResource(
        resourceName: String
) : IdlingResource {

    private val pendingCount = AtomicInteger(0)

    private val resourceName: String = Preconditions.checkNotNull(resourceName)

    override fun getName(): String = resourceName

    override fun isIdleNow(): Boolean = pendingCount.get() == 0

    override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) {
        // idle transitions are not reported
    }
}
