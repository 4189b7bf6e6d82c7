package app.settings

/**
 * Base URLs of the API and sign-in servers.
 */
interface UrlGenerator {
    val apiServerName: String

    val authServerName: String
}
