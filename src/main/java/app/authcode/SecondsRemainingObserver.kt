/*
 * Turns each countdown tick into view-model text. It posts the seconds as text and switches the
 * countdown wording between the plural and singular strings.
 */
package app.authcode

import android.util.Log
import io.reactivex.observers.DisposableObserver
import au.gov.welsarix.centrelink.mygovauthenticator.viewmodels.AuthCodeViewModel

class SecondsRemainingObserver(val model : AuthCodeViewModel) : DisposableObserver<Number>() {

    override fun onNext(value: Number) {
        val secondsRemaining = value.toInt()
        model.mutableTokenText.postValue("$secondsRemaining")
        // Only a count of exactly 1 makes the model inactive. The wording is posted only when that
        // flag flips, e.g. going from 2 to 1 posts secondLeftText.
        val active = secondsRemaining != 1
        if (model.active != active) {
            model.active = active
            val text = if (model.active) model.secondsLeftText else model.secondLeftText

            model.mutableCountdownText.postValue(text)
        }
    }

    override fun onError(e: Throwable) {
        Log.e("AuthCodeViewModel", "secondsRemainingDisposable.onError()", e)
    }

    override fun onComplete() {
        Log.d("AuthCodeViewModel", "secondsRemainingDisposable.onComplete() called")
    }
}
