/*
 * Logs whether a WebView cookie removal succeeded; %b formats a null result as false.
 */
package app.auth

import android.util.Log
import android.webkit.ValueCallback

object CookieClearedCallback : ValueCallback<Boolean> {
    private const val TAG = "MapActivity"

    override fun onReceiveValue(success: Boolean?) {
        Log.d(TAG, String.format("Cookies removed? %b", success))
    }
}
