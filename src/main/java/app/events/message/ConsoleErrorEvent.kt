/*
 * An event built from the text of a console error, which LoggingChromeClient posts.
 */
package app.events.message

class ConsoleErrorEvent(
    message: String
)
