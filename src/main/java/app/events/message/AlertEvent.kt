/*
 * Builds alert events only through the create factories, which pass false for both flags and use
 * an empty title when only a message is given.
 */
package app.events.message

class AlertEvent private constructor(success: Boolean, error: Boolean, title: String, message: String) {
    companion object {
        fun create(message: String): AlertEvent {
            return AlertEvent(false, false, "", message )
        }
        fun create(title: String, message: String): AlertEvent {
            return AlertEvent(false, false, title, message )
        }
    }
}
