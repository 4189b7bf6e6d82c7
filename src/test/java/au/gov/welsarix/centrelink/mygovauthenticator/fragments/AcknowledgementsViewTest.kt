package au.gov.welsarix.centrelink.mygovauthenticator.fragments

import au.gov.welsarix.centrelink.mygovauthenticator.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AcknowledgementsViewTest {
    @Test
    fun licenceLinesBecomeParagraphsAndAMissingFileGivesAPlaceholder() {
        val activity = TestApp.launch().get()
        val view = AcknowledgementsView()
        activity.supportFragmentManager.beginTransaction().add(view, "acknowledgements").commitNow()

        // markwon_license.txt: a '%' line, four lines (one indented), a blank line, five lines.
        assertEquals(
            "Copyright 2017 The Markwon Authors\n" +
                "Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in " +
                "compliance with the License. You may obtain a copy of the License at http://www.apache.org/licenses/LICENSE-2.0" +
                "\n\n" +
                "Unless required by applicable law or agreed to in writing, software distributed under the License is " +
                "distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied. " +
                "See the License for the specific language governing permissions and limitations under the License.",
            view.createLicense("Markwon", "2.0.1", "https://example.com", "markwon_license.txt").licenseText
        )
        assertEquals("Failed to load license text", view.createLicense("None", "1", "https://example.com", "missing.txt").licenseText)
    }
}
