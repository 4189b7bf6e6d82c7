/*
 * Declares how a menu is inflated and how a selected item is handled with a fragment manager, each
 * returning a boolean.
 */
package app.auth.menu

import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.FragmentManager

interface EventHandler {
    fun onItemSelected(context: Context, item: MenuItem, fm: FragmentManager): Boolean

    fun onCreateMenu(menuInflater: MenuInflater, menu: Menu): Boolean
}
