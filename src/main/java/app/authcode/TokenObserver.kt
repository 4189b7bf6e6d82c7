/*
 * Formats each emitted credential's token for display and posts it to the view model's LiveData,
 * together with a label built character by character.
 */
package app.authcode

import android.util.Log
import io.reactivex.observers.DisposableObserver
import app.auth.model2.TotpCredentials
import au.gov.welsarix.centrelink.mygovauthenticator.viewmodels.AuthCodeViewModel

class TokenObserver(val model : AuthCodeViewModel) : DisposableObserver<Any>() {

    override fun onNext(value: Any) {
        val creds = value as TotpCredentials
        // Splits at length / 2, so "123456" becomes "123 456" and "1234567" becomes "123 4567". An
        // empty token yields a single space.
        val tokenText = creds.token.substring(0, creds.token.length / 2) + " " + creds.token.substring(creds.token.length / 2, creds.token.length)
        model.mutableSecondsLeft.postValue(tokenText)

        // The single space from an empty token counts as blank.
        if (tokenText.isBlank()) {
            model.mutableTokenLabel.postValue(model.currentTokenLabel)
        } else {
            // Each character of the token followed by ". "
            model.mutableTokenLabel.postValue(
                String.format(model.tokenPrefixText, tokenText.replace(" ".toRegex(), ""). map { "$it. " }.joinToString(""))
            )
        }
    }

    override fun onError(e: Throwable) {
        Log.e("AuthCodeViewModel", "tokenDisposable.onError", e)
    }

    override fun onComplete() {
        Log.d("AuthCodeViewModel", "tokenDisposable.onComplete() called")
    }
}
