/*
 * Turns an OTP source into LiveData for the token screen, and loads the label strings from
 * resources when it is built. Once observeLifecycle registers it, each resume subscribes a
 * TokenObserver and a SecondsRemainingObserver to the source's streams. Each resume also starts
 * the provider's refresh task and the clock heartbeat. Each pause drops those subscriptions and
 * stops the refresh task, the heartbeat and the clock's handler thread. Several members cast
 * otpSource to OtpProvider, so any other OtpSource fails with a ClassCastException.
 */
package au.gov.welsarix.centrelink.mygovauthenticator.viewmodels

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel

import au.gov.welsarix.centrelink.mygovauthenticator.R

import app.totp.OtpProvider
import app.totp.OtpSource

import app.auth.model2.TotpCredentials
import app.authcode.SecondsRemainingObserver
import app.authcode.TokenObserver

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.ReplaySubject

/**
 * Takes care of wiring up the OTP code feed to LiveData, and updating core UI elements like
 * the seconds remaining counter
 */
open class AuthCodeViewModel constructor(context: Context,
                                         private val otpSource: OtpSource) : ViewModel(), LifecycleObserver {

    /**
     * clear on pause leaves this container able to take the next resume's observers. dispose in
     * onCleared ends it, so anything added after that is disposed at once.
     */
    private val disposables = CompositeDisposable()

    val secondsLeftText: String = context.getString(R.string.mygov_seconds_left)

    val secondLeftText: String = context.getString(R.string.mygov_second_left)

    val tokenPrefixText: String = context.getString(R.string.mygov_your_current_token_is)

    val currentTokenLabel: String = context.getString(R.string.mygov_current_token)

    val mutableSecondsLeft: MutableLiveData<String> = MutableLiveData()

    val secondsLeft: LiveData<String>
        get() = mutableSecondsLeft

    val mutableTokenText: MutableLiveData<String> = MutableLiveData()

    val tokenText: LiveData<String>
        get() = mutableTokenText

    val mutableCountdownText: MutableLiveData<String> = MutableLiveData()

    val countdownText: LiveData<String>
            get() = mutableCountdownText

    val mutableTokenLabel: MutableLiveData<String> = MutableLiveData()

    val tokenLabel: LiveData<String>
            get() = mutableTokenLabel

    /**
     * Shares the OtpProvider precondition with secondsUntilExpiry, onPause and onResume.
     */
    open val tokenStream: ReplaySubject<TotpCredentials>
        get() {
            return (otpSource as OtpProvider).tokenSubject
        }

    var active = true

    open fun secondsUntilExpiry(): Observable<Int> {
        // hide() keeps callers from casting the stream back to its source and pushing values into
        // it.
        return (otpSource as OtpProvider).totpClock.secondsRemaining.hide()
    }

    init {
        // postValue delivers later on the main thread, so reading these values right after
        // construction can still return null.
        mutableCountdownText.postValue(secondsLeftText)
        mutableTokenLabel.postValue(currentTokenLabel)
    }

    /**
     * Stops the tick loop, the expiry countdown and the observers while paused. The timer's handler
     * thread is quit and cleared so it does not outlive the pause.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    open fun onPause() {
        disposables.clear()
        val provider = otpSource as OtpProvider
        // Resets both the running flag and any queued refreshTask, so a post already waiting
        // cannot run after the pause.
        provider.running.set(false)
        provider.handler.removeCallbacks(provider.refreshTask)
        val timer = provider.totpClock
        // Safe calls because the clock's handler and thread may already be null, for example after
        // a second pause.
        timer.handler?.removeCallbacks(timer.heartbeatTask)
        timer.handlerThread?.quit()
        timer.handlerThread = null
    }

    /**
     * Observers created here are added to disposables and released on pause and in onCleared.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    open fun onResume() {
        // Observers are built fresh on every resume, because the pause before it disposed the
        // previous ones.
        val tokenObserver: TokenObserver = TokenObserver(this)
        otpSource.tokenStream().subscribeOn(Schedulers.computation()).subscribe(tokenObserver)
        disposables.add(tokenObserver)
        val secondsUntilExpiryObserver = SecondsRemainingObserver(this)
        otpSource.secondsUntilExpiryStream().subscribeOn(Schedulers.computation()).subscribe(secondsUntilExpiryObserver)
        disposables.add(secondsUntilExpiryObserver)
        val provider = otpSource as OtpProvider
        // This undoes onPause step by step: running is set back, refreshTask is posted, and the
        // heartbeat is restarted.
        provider.running.set(true)
        provider.handler.post(provider.refreshTask)
        provider.totpClock.startHeartbeat()
    }

    /**
     * Copies the current token to the clipboard and shows a little message to the user to
     * let them know what happened
     */
    fun copyToken(view: View) {
        val appContext = view.context.applicationContext
        val clipboard = appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val spaceFinder = " ".toRegex()
        val code = secondsLeft.value?.replace(spaceFinder, "")
        val clipData = ClipData.newPlainText("Token", code)
        // If the clipboard service is null, nothing is copied and no toast is shown.
        clipboard?.run {
            clipboard.setPrimaryClip(clipData)
            Toast.makeText(appContext, R.string.mygov_code_copied, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * addObserver replays the owner's past events up to its current state, so registering an
     * already resumed owner calls onResume at once.
     */
    fun observeLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes whatever the last resume added if no pause came first.
        disposables.dispose()
    }
}
