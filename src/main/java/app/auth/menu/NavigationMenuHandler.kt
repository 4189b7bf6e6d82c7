/*
 * Turns options-menu choices into events on the shared event bus. onCreateMenu inflates the
 * activities menu, and onItemSelected maps the about, acknowledgements and terms-of-use items each
 * to a new event, which it then posts.
 */
package app.auth.menu

import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import androidx.fragment.app.FragmentManager

import au.gov.welsarix.centrelink.mygovauthenticator.R

import app.auth.model.AboutEvent
import app.auth.model.AcknowledgementsEvent
import app.auth.model.OpenTermsAndConditionsEvent
import app.events.EventBus2

open class NavigationMenuHandler(val eventBus: EventBus2) : EventHandler {

    override fun onItemSelected(context: Context, item: MenuItem, fm: FragmentManager): Boolean {
        val event: Any
        when (item.itemId) {
            R.id.about_menu -> {
                event = AboutEvent()
            }

            R.id.acknowledgements_menu -> {
                event = AcknowledgementsEvent()
            }

            R.id.terms_of_use_menu -> {
                event = OpenTermsAndConditionsEvent()
            }

            else -> {
                // Any other item returns false and posts nothing, leaving the selection to normal
                // menu handling.
                return false
            }
        }
        // This is reached only after a known item has set the event, so each handled selection
        // posts exactly one fresh event.
        eventBus.post(event)
        return true
    }

    override fun onCreateMenu(menuInflater: MenuInflater, menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_activities, menu)
        // Returning true lets the inflated menu be shown.
        return true
    }
}
