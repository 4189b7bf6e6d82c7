/*
 * Describes one library's name, version, URL, license name and license text.
 */
package app.auth.model2

data class License (
    var libraryName: String = "",
    var libraryVersion: String = "",
    var libraryUrl: String = "",
    var licenseName: String = "",
    var licenseText: String = "",
)
