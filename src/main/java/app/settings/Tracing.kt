package app.settings

import androidx.tracing.Trace

/**
 * Marks the reading of the shared secret in system traces.
 */
object Tracing {
    fun begin() = Trace.beginSection("getSharedSecret")

    fun end() = Trace.endSection()
}
