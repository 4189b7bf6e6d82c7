/*
 * Carries a single error flag and nothing else.
 */
package app.events.message

class WebSettingsErrorEvent(val error: Boolean)
