package app.auth.animation

import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.fragment.app.Fragment
import au.gov.welsarix.centrelink.mygovauthenticator.R

/**
 * Moves focus to the code button, so a screen reader reads its label with the new code.
 */
class AuthCodeNudge(private val fragment: Fragment) : Runnable {
    override fun run() {
        val button = fragment.view?.findViewById<View>(R.id.tokenLabel) ?: return
        button.requestFocus()
        button.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }
}
