/*
 * Checks that SharedSecret.parse returns the secret field of a JSON object and ignores other
 * fields. When the secret field is missing or the text is not JSON, it must return null and post
 * exactly one ErrorDialogEvent to the bus.
 */
package app.auth.model2

import app.auth.model.ErrorDialogEvent
import app.events.GuavaEventBusAdapter
import com.google.common.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedSecretParserTest {
    class ErrorCatcher {
        var count = 0

        @Subscribe
        fun on(event: ErrorDialogEvent) {
            count++
        }
    }

    @Test
    fun parseReadsTheSecretOrPostsAnErrorDialog() {
        val bus = GuavaEventBusAdapter()
        val errors = ErrorCatcher().also { bus.register(it) }

        assertEquals("c2VjcmV0", SharedSecret.parse(bus, """{"secret":"c2VjcmV0","other":1}""")!!.secret)
        assertEquals(0, errors.count)
        assertNull(SharedSecret.parse(bus, """{"secrets":"c2VjcmV0"}"""))
        assertEquals(1, errors.count)
        assertNull(SharedSecret.parse(bus, "not json"))
        assertEquals(2, errors.count)
    }
}
