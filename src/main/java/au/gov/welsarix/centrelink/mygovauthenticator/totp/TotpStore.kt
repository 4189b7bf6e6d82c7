package au.gov.welsarix.centrelink.mygovauthenticator.totp

import java.io.File

/**
 * Knows the app's data directory, set once at start.
 */
object TotpStore {
    lateinit var dataDir: File

    fun initialize(dataDir: String) {
        this.dataDir = File(dataDir)
    }
}
