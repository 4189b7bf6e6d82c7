/*
 * Opens the app's private shared preferences file through the application context, so the returned
 * preferences never hold a caller's activity context.
 */
package app.settings

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesProvider : PreferencesManager {
    override fun getPreferences(context: Context): SharedPreferences {
        return context.getApplicationContext().getSharedPreferences(

                "au.gov.welsarix.centrelink.mygovauthenticator.prefs_file",

                // MODE_PRIVATE only
                Context.MODE_PRIVATE)
    }
}
