package app.authcode

import androidx.databinding.BaseObservable

/**
 * The web view screen's state; property id 1 is busy.
 */
class BrowserState : BaseObservable() {
    @JvmField
    var busy: Boolean = false
}
