/*
 * Wraps a Boolean; the private constructor leaves createTrue and createFalse as the only way to
 * get instances.
 */
package app.auth.webview.result

class BoolFlag private constructor(val value: Boolean) {
    companion object Factory {
        fun createTrue(): BoolFlag {
            return BoolFlag(true)
        }

        fun createFalse(): BoolFlag {
            return BoolFlag(false)
        }
    }
}
