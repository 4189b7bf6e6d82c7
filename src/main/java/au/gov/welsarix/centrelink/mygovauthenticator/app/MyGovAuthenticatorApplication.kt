package au.gov.welsarix.centrelink.mygovauthenticator.app

import android.util.Log
import androidx.multidex.MultiDexApplication
import app.di.AppComponent
import app.di.AppComponentImpl
import app.di.AppModule
import au.gov.welsarix.centrelink.mygovauthenticator.totp.TotpStore

/**
 * A custom application class to manage application singletons.
 */
class MyGovAuthenticatorApplication : MultiDexApplication() {
  companion object {
    lateinit var instance: MyGovAuthenticatorApplication
  }

  val appComponent: AppComponent by lazy {
    AppComponentImpl.builder().appModule(AppModule(this@MyGovAuthenticatorApplication)).build()
  }

  fun ensureInitialized() {}

  override fun onCreate() {
    // instance is assigned before the store initialises, so it is set even when initialisation
    // fails.
    super.onCreate()
    instance = this
    try {
      // A failure here is logged, and the app still starts without a working TotpStore.
      TotpStore.initialize(applicationContext.applicationInfo.dataDir)
    } catch (e: Throwable) {
      Log.e("MyGovAuthenticatorApp", "TotpStore initialisation failed", e)
    }

  }
}
