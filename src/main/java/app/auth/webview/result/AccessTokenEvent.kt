/*
 * Carries an access token, which may be null.
 */
package app.auth.webview.result

class AccessTokenEvent(val accessToken: String?)
