/*
 * Checks that DefaultNetworkTimeParser reads the serverTime field of a JSON body into epoch
 * milliseconds and throws for anything else.
 */
package app.settings

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class DefaultNetworkTimeParserTest {
    @Test
    fun parseServerTimeReadsTheTimeWithItsZoneAndRejectsAnythingElse() {
        val parser = DefaultNetworkTimeParser()
        // Worked example: 03:04:05.678 on 2 January at +10:00 is 17:04:05.678 UTC on 1 January.
        assertEquals(Instant.parse("2020-01-01T17:04:05.678Z").toEpochMilli(),
            parser.parseServerTime("""{"serverTime":"2020-01-02T03:04:05.678+1000"}"""))
        // Null, empty text, non-JSON, a missing field and a time with no zone or "T" must each
        // throw a RuntimeException.
        for (bad in listOf(null, "", "not json", "{}", """{"serverTime":"2020-01-02 03:04:05"}""")) {
            assertThrows("$bad", RuntimeException::class.java) { parser.parseServerTime(bad) }
        }
    }
}
