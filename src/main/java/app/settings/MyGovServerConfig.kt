/*
 * Supplies the API and authentication server host names from string resources. They are read
 * through the application singleton on every access, so that instance must exist before either
 * getter runs.
 */
package app.settings

import au.gov.welsarix.centrelink.mygovauthenticator.R
import au.gov.welsarix.centrelink.mygovauthenticator.app.MyGovAuthenticatorApplication

class MyGovServerConfig : UrlGenerator {

    override val apiServerName: String
        get() = MyGovAuthenticatorApplication
                .instance
                .getString(R.string.mygov_api_server_name)

    override val authServerName: String
        get() = MyGovAuthenticatorApplication
                .instance
                .getString(R.string.mygov_auth_server_name);
}
