/*
 * Wraps AuthAppMetaData.Factory.parse as an Rx Function, so that fetchMetaData can map fetched
 * JSON into metadata.
 */
package app.auth.metadata

import au.gov.welsarix.centrelink.mygovauthenticator.model.AuthAppMetaData
import io.reactivex.functions.Function

object MetaDataParser : Function<String, AuthAppMetaData>
{
    @Throws(Exception::class)
    override fun apply(json: String) : AuthAppMetaData
    {
        return AuthAppMetaData.Factory.parse(json)
    }
}
