/*
 * Checks that Version compares dot-separated parts as numbers, so 1.10 beats 1.9 and 10 beats
 * 9.9.9, and that trailing zero parts count as equal. Empty parts, letters, suffixes and leading
 * spaces must throw IllegalArgumentException.
 */
package app.auth.model2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class VersionTest {
    @Test
    fun versionsCompareNumericallyPartByPartAndInvalidOnesAreRejected() {
        assertTrue(Version("1.10") > Version("1.9"))
        assertTrue(Version("2.1.0") < Version("2.1.1"))
        assertTrue(Version("10") > Version("9.9.9"))
        assertEquals(0, Version("1.0").compareTo(Version("1")))
        assertEquals(0, Version("2.1.0").compareTo(Version("2.1")))
        for (bad in listOf("", "1.", ".1", "1..2", "a.b", "1.0-beta", " 1.0")) {
            assertThrows(bad, IllegalArgumentException::class.java) { Version(bad) }
        }
    }
}
