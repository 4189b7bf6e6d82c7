/*
 * Keeps a corrected clock for one-time codes: a saved millisecond correction is added to the
 * system clock, and the result is split into 30-second periods. A heartbeat on its own background
 * thread publishes the whole seconds left in the current period every 100 ms. Subscribers to
 * secondsRemaining get the latest value at once, because the subject replays one item. Nothing is
 * emitted until startHeartbeat is called.
 */
package app.totp

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.HandlerThread
import app.settings.PreferencesManager
import io.reactivex.subjects.ReplaySubject

class ClockSync(
        context: Context,
        preferencesManager: PreferencesManager
) {
    val preferences: SharedPreferences = preferencesManager.getPreferences(context)
    var handlerThread: HandlerThread? = null
    var handler: Handler? = null

    /**
     * A subject that emits the number of seconds left until the next OTP is generated.
     */
    val secondsRemaining: ReplaySubject<Int>

    /**
     * A task that emits the seconds remaining, and then reschedules itself on the heartbeat thread.
     */
    val heartbeatTask = object : Runnable {
        override fun run() {
            // Worked case: with a phase of 12345 ms, 17655 ms remain, and 17655 / 1000 + 1 = 18 is
            // emitted. The +1 rounds partial seconds up, so at phase 0 the value is 31.
            secondsRemaining.onNext(millisUntilNextStep / 1000 + 1)

            // Once the handler exists, the task keeps reposting itself, so the updates continue
            // for the life of the looper.
            if (handler != null) {
                handler?.postDelayed(this,

                        // update every 100 ms
                        100L
                );
            }
        }
    }

    /** The value (in millis) to add to [System.currentTimeMillis]. */
    @Volatile
    var timeCorrection: Long

    init {
        this.timeCorrection = loadTimeCorrection()
        this.secondsRemaining = ReplaySubject.createWithSize<Int>(1)
    }

    val phaseMillis: Int
        get() {
            // The correction is added before taking the modulo, so the period boundaries follow
            // server time, not device time.
            val correctedMillis = System.currentTimeMillis() + timeCorrection
            return (correctedMillis % Constants.periodMillis).toInt()
        }

    val correctedTimeMillis: Long
        get() = System.currentTimeMillis() + timeCorrection

    val millisUntilNextStep: Int
        get() {
            val delayMillis = Constants.periodMillis - phaseMillis
            return delayMillis
        }

    fun loadTimeCorrection(): Long {
        // The default of 0 means that without a saved correction the raw system clock is used.
        return preferences.getLong(Constants.timeCorrectionMillis, 0L)
    }

    fun startHeartbeat() {
        // The looper is only ready after start, so the thread must be started before the Handler
        // is built on it.
        handlerThread = HandlerThread("heartbeat")
        handlerThread?.start()
        handler = Handler(handlerThread!!.looper)
        handler?.post(heartbeatTask)
    }

    object Constants {
        val periodMillis: Int
            get() = 30000

        val stepSeconds: Int
            get() = 30

        val timeCorrectionMillis = "timeCorrectionMillis"
    }
}
