/*
 * Checks that OtpStepCounter(30) floors time to whole 30-second steps: 29 → 0, 30 → 1, 95 → 3 and
 * 1,111,111,109 → 37,037,036.
 */
package app.totp

import org.junit.Assert.assertEquals
import org.junit.Test

class OtpStepCounterTest {
    @Test
    fun nextStepCountsWholeThirtySecondSteps() {
        val counter = OtpStepCounter(30)
        assertEquals(listOf(0L, 0L, 1L, 3L, 37037036L), listOf(0L, 29L, 30L, 95L, 1111111109L).map { counter.nextStep(it) })
    }
}
