/*
 * Pairs a TOTP token with the ClockSync it is used with.
 */
package app.auth.model2

import app.totp.ClockSync

class TotpCredentials(
    val token: String,
    val totpClock: ClockSync,
)
