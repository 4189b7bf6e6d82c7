/*
 * Holds the server time as a string, empty until assigned.
 */
package au.gov.welsarix.centrelink.mygovauthenticator.model

import androidx.annotation.Keep

@Keep
class ServerTime {
    @Keep
    var serverTime = ""
}
