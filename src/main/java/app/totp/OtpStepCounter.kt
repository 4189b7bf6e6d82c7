package app.totp

/**
 * Counts time in OTP steps: 95 s with 30 s steps is step 3.
 */
class OtpStepCounter(private val stepSeconds: Int) {
    fun nextStep(seconds: Long): Long = seconds / stepSeconds
}
