/*
 * Holds a dotted numeric version string and orders versions part by part as integers, so 1.10
 * sorts above 1.9.
 */
package app.auth.model2

import kotlin.math.max

data class Version(val version: String) : Comparable<Version> {
    init {
        // Only digits joined by single dots pass, such as 1.2.10; an empty string, 1..2 or 1.2.
        // throws IllegalArgumentException.
        require(version.matches("[0-9]+(\\.[0-9]+)*".toRegex())) { "Invalid version format" }
    }

    override fun compareTo(other: Version): Int {
        val thisParts = version.split("\\.".toRegex()).dropLastWhile { it.isEmpty()}
        val thatParts = other.version.split("\\.".toRegex()).dropLastWhile { it.isEmpty()}

        val length = max(thisParts.size, thatParts.size)
        for (i in 0 until length) {
            // A missing part counts as 0, so 1.2 and 1.2.0 compare as 0.
            val thisVersionPart = if (i < thisParts.size) thisParts[i].toInt() else 0
            val thatVersionPart = if (i < thatParts.size) thatParts[i].toInt() else 0
            if (thisVersionPart < thatVersionPart)
                return -1
            if (thisVersionPart > thatVersionPart)
                return 1
        }
        return 0
    }
}
