/*
 * Returns the SharedPreferences that the given context should read and write.
 */
package app.settings

import android.content.Context
import android.content.SharedPreferences

interface PreferencesManager {
    fun getPreferences(context: Context): SharedPreferences
}
