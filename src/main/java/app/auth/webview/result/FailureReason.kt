/*
 * Describes a failure, built from a reason string given at construction.
 */
package app.auth.webview.result

class FailureReason(
        reason: String)
