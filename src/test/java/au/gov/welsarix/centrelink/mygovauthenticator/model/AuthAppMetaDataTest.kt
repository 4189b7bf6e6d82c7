package au.gov.welsarix.centrelink.mygovauthenticator.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AuthAppMetaDataTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun responsesWithoutAMinimumVersionRequireNoUpdate() {
        for (response in listOf(null, "", "{}", """{"minIOSAppVersion":"9.0"}""", """{"minAndroidAppVersion":""", "[1]", "not json")) {
            val metaData = AuthAppMetaData.parse(response)
            assertNull("$response", metaData.rawResponse)
            assertFalse("$response", metaData.isUpdateRequired(context))
        }
    }

    @Test
    fun anUpdateIsRequiredOnlyBelowTheServerMinimum() {
        // The manifest's versionName is 2.1.0.
        val required = listOf("3.0", "2.1.1", "2.1.0", "2.1", "1.0.0").associateWith {
            AuthAppMetaData.parse("""{"minAndroidAppVersion":"$it"}""").isUpdateRequired(context)
        }
        assertEquals(mapOf("3.0" to true, "2.1.1" to true, "2.1.0" to false, "2.1" to false, "1.0.0" to false), required)
        assertEquals("""{"minAndroidAppVersion":"3.0"}""", AuthAppMetaData.parse("""{"minAndroidAppVersion":"3.0"}""").rawResponse)
    }
}
