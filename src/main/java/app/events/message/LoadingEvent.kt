/*
 * Pairs a loading flag with an optional message that may be null.
 */
package app.events.message

class LoadingEvent(val loading: Boolean, val message: String?)
