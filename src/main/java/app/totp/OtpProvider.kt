/*
 * Produces six-digit time-based one-time codes from the stored shared secret and the corrected
 * clock in ClockSync. refreshTask reads the secret, generates a code, and pushes it into a
 * one-item replay subject. While running is true, it reschedules itself for the next 30-second
 * boundary. A missing secret posts an error-dialog event instead of a code. CodeGenerator does the
 * HMAC-SHA-512 work and the truncation to digits.
 */
package app.totp

import android.os.Handler
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import app.auth.model2.SharedSecret
import app.auth.model2.TotpCredentials
import app.events.EventBus2
import app.auth.model.ErrorDialogEvent
import app.repository.DataRepository
import com.google.common.base.Optional
import io.reactivex.Observable
import io.reactivex.subjects.ReplaySubject
import java.nio.ByteBuffer
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.atomic.AtomicBoolean
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.experimental.and

class OtpProvider(
        private val eventBus: EventBus2,
        private val dataRepository: DataRepository,
        val totpClock: ClockSync
) : OtpSource {

    val tokenSubject: ReplaySubject<TotpCredentials>
    private val otpStepCounter: OtpStepCounter

    /**
     * Starts false, so a posted refreshTask emits one code and stops rescheduling until this flag
     * is set.
     */
    val running = AtomicBoolean(false)
    /**
     * The no-argument Handler binds to the constructing thread's looper, so this class must be
     * built on a thread that has one, and refreshTask runs there.
     */
    val handler = Handler()
    val refreshTask = object : Runnable {
        override fun run() {
            val sharedSecret = dataRepository.sharedSecret

            val credentials = getToken(sharedSecret)
            if (credentials.isPresent) {
                tokenSubject.onNext(credentials.get())

                // compute time until next update
                val delayMillis = totpClock.millisUntilNextStep

                // if the task hasn't been cancelled, schedule the next update
                if (running.get()) {
                    handler.postDelayed(this, delayMillis.toLong())
                }
            } else {
                // No reschedule happens on this path, so the refresh cycle stops until refreshTask
                // is posted again.
                eventBus.post(ErrorDialogEvent())
            }
        }
    }

    init {
        this.tokenSubject = ReplaySubject.createWithSize<TotpCredentials>(1)
        this.otpStepCounter = OtpStepCounter(ClockSync.Constants.stepSeconds)
    }

    override fun getToken(sharedSecret: SharedSecret?): Optional<TotpCredentials> {
        // A null secret, and a secret that is an empty string, both give absent rather than an
        // exception.
        return if (TextUtils.isEmpty(sharedSecret?.secret)) {
            Optional.absent()
        } else {
            val millis = totpClock.correctedTimeMillis

            val seconds = millis / 1000

            Log.d("TotpClock", String.format("%1\$d ms, %2\$d secs", millis, seconds))

            // Only whole seconds of corrected time are passed on, and OtpStepCounter turns them
            // into the counter value that is signed.
            val otpStep = otpStepCounter.nextStep(seconds)

            Log.d("OtpProvider", "otpStep = $otpStep")

            val credentials = TotpCredentials(
                    CodeGenerator.generate(sharedSecret?.secret, otpStep), totpClock)
            Optional.of(credentials)
        }
    }

    override fun tokenStream(): ReplaySubject<TotpCredentials> {
        return tokenSubject
    }

    override fun secondsUntilExpiryStream(): Observable<Int> {
        // hide() stops subscribers from casting back to the subject and pushing values into it.
        return totpClock.secondsRemaining.hide()
    }

    object Constants {
        val digitCount: Int
            get() = 6
    }

    object CodeGenerator {
        /**
         * @param secret raw shared secret for HMAC SHA-512.
         * @param otpStep the time in OTP units, because OTP is defined to be valid for a
         * 30 second period.
         */
        fun generate(secret: String?, otpStep: Long): String {
            // Checked again here because CodeGenerator is public and can be called without going
            // through getToken.
            if (TextUtils.isEmpty(secret)) {
                throw RuntimeException("Null or empty secret")
            }

            val mac: Mac

            try {
                // The stored secret is Base64 text; the decoded bytes are the HMAC key.
                val bytes = Base64.decode(secret, Base64.DEFAULT)
                mac = Mac.getInstance("HmacSHA512")
                val signingKey = SecretKeySpec(bytes, "RAW")
                mac.init(signingKey)
            } catch (e: InvalidKeyException) {
                throw RuntimeException("Failed to initialise Mac", e)
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException("Failed to initialise Mac", e)
            }

            val bufferSize = 8

            val buffer = ByteBuffer.allocate(bufferSize)
            // ByteBuffer is big-endian by default, so the step is signed as 8 big-endian bytes.
            buffer.putLong(0, otpStep)

            val otpSeed = buffer.array()

            val digested = mac.doFinal(otpSeed)

            val truncateHexDigits = 0x0f

            // start from the low nybble of the last byte
            val offset = (digested[digested.size - 1] and truncateHexDigits.toByte()).toInt()

            // copy out the 4 bytes starting at the offset
            for (idx in 0 until 4) {
                // The same buffer is reused, so its first four bytes become the selected digest
                // bytes for getInt below.
                buffer.put(idx, digested[offset + idx])
            }

            // ignore the top bit
            val value = buffer.getInt(0) and Integer.MAX_VALUE

            val mod = 1000000
            // Example: 1234567890 % 1000000 = 567890, so codes run from 0 to 999999.
            val code = value % mod

            // 6 digits
            var codeStr = code.toString()
            // Small remainders are left-padded, so 4217 becomes "004217" and every code has
            // digitCount characters.
            if (codeStr.length < Constants.digitCount) {
                val missingZeroes = Constants.digitCount - codeStr.length
                codeStr = StringBuilder()
                        .append("0".repeat(missingZeroes))
                        .append(codeStr)
                        .toString()
            }

            return codeStr
        }
    }
}
