/*
 * Wraps a single URL string in a read-only property.
 */
package app.auth.model

class AuthUrl(val url: String)
