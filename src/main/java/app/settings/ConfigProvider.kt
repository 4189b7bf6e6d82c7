package app.settings

interface ConfigProvider {
    /**
     * @return the time in the server's response, in milliseconds since the epoch.
     */
    fun parseServerTime(serverResponse: String?): Long
}
