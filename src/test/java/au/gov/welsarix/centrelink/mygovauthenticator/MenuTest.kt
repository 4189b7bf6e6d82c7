/*
 * Drives the toolbar menu of MyGovCodeGeneratorActivity from the first welcome page. It checks the
 * About, Acknowledgements and Terms of use screens. choose() fires a menu item and waits for both
 * the destination and an empty menu. installBrowser() registers a fake activity for https VIEW
 * intents so links can be followed. openedUrl() takes the next started activity and checks that it
 * is a VIEW intent. The About test also expands, collapses and searches the help topics.
 */
package au.gov.welsarix.centrelink.mygovauthenticator

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import au.gov.welsarix.centrelink.mygovauthenticator.activities.MyGovCodeGeneratorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    private lateinit var main: MyGovCodeGeneratorActivity

    @Before
    fun start() {
        main = TestApp.launch().get()
        // With no saved secret, the app starts on the first welcome page.
        TestApp.waitForDestination(main, R.id.splashPage1View)
    }

    /** Chooses the item from the toolbar's menu, as a tap on it would, and waits for the screen. */
    private fun choose(item: Int, destination: Int) {
        val menu = main.findViewById<Toolbar>(R.id.toolbar).menu
        // performIdentifierAction returns true only when the item was handled.
        assertTrue(menu.performIdentifierAction(item, 0))
        TestApp.waitForDestination(main, destination)
        // Waiting for no visible items checks that the destination screen hides the menu.
        TestApp.waitUntil { !menu.hasVisibleItems() }
    }

    /** A browser on the device, so that links can be opened. */
    private fun installBrowser() {
        // The package and class names are made up; only the intent filter below matters for
        // resolving links.
        val browser = ComponentName("browser", "browser.Browser")
        shadowOf(main.packageManager).addActivityIfNotPresent(browser)
        // Matches VIEW intents with the default category and an https scheme, which is what
        // openedUrl expects the app's link taps to send.
        shadowOf(main.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
    }

    /**
     * nextStartedActivity removes the intent from the queue, so each call sees the next one.
     */
    private fun openedUrl() = shadowOf(main).nextStartedActivity.let {
        assertEquals(Intent.ACTION_VIEW, it.action)
        it.dataString
    }

    @Test
    fun aboutShowsTheHelpTopicsToExpandAndSearch() {
        choose(R.id.about_menu, R.id.aboutView)
        val list = main.findViewById<RecyclerView>(R.id.rv_all_help_items)
        // The first text in each row is the topic title.
        val titles = { (0 until list.childCount).map { TestApp.texts(list.getChildAt(it)).first() } }
        // Waits until the RecyclerView has laid out all five topics.
        TestApp.waitUntil { list.childCount == 5 }
        assertEquals(listOf("Getting a code", "Copying your code", "What the countdown means", "Setting up the app again", "Your privacy"), titles())
        // Each row's child 0 is the title and child 1 is the content.
        val first = list.getChildAt(0) as android.view.ViewGroup
        val content = first.getChildAt(1) as TextView
        first.performClick()
        TestApp.waitUntil { content.visibility == View.VISIBLE }
        assertTrue(content.text.toString().contains("6-digit code"))
        // An expanded topic shows its title in bold.
        assertEquals(Typeface.BOLD, (first.getChildAt(0) as TextView).typeface.style)
        first.performClick()
        // A second tap on the same row collapses it.
        TestApp.waitUntil { content.visibility == View.GONE }

        val search = main.findViewById<SearchView>(R.id.sv_topicSearch)
        val none = main.findViewById<View>(R.id.tv_no_all_items)
        // Setting the query without submitting still filters the list.
        search.setQuery("PRIVACY", false)
        TestApp.waitUntil { list.childCount == 1 }
        assertEquals(View.GONE, none.visibility)
        search.setQuery("no such topic", false)
        // When nothing matches, every row goes and the empty-list message shows.
        TestApp.waitUntil { none.visibility == View.VISIBLE && list.childCount == 0 }
    }

    @Test
    fun acknowledgementsListTheLibrariesAndOpenTheirLinks() {
        installBrowser()
        choose(R.id.acknowledgements_menu, R.id.acknowledgementsView)
        val list = main.findViewById<RecyclerView>(R.id.rv_libraries)
        TestApp.waitUntil { list.childCount >= 2 }
        val texts = TestApp.texts(list.getChildAt(0))
        // The first library row gives the name with its version, then the URL.
        assertEquals(listOf("Dagger2 (v2.12)", "https://google.github.io/dagger/"), texts.take(2))
        assertTrue("Apache 2.0" in texts)
        val link = list.getChildAt(0).findViewById<TextView>(R.id.tv_license_url)
        // The license URL carries exactly one underline span.
        assertEquals(1, (link.text as Spanned).getSpans(0, link.text.length, UnderlineSpan::class.java).size)
        // The second row holds only the license text.
        assertTrue((list.getChildAt(1) as android.view.ViewGroup).let { TestApp.texts(it).single() }.contains("Apache License"))
        link.performClick()
        // Idles so the activity started by the click is recorded before it is read.
        TestApp.idle()
        assertEquals("https://google.github.io/dagger/", openedUrl())
    }

    @Test
    fun termsOfUseShowTheTermsAndOpenTheFullTermsOnline() {
        installBrowser()
        choose(R.id.terms_of_use_menu, R.id.normalTermsAndConditionsView)
        val webView = main.findViewById<WebView>(R.id.wv_terms_of_use)
        // The terms are loaded as data with a base URL rather than fetched from a URL.
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("Terms of use"))
        // The mygovaccess:myGovTerms link is taken by the client, which returns true and opens the
        // terms URL from resources in the browser.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "mygovaccess:myGovTerms"))
        TestApp.idle()
        assertEquals(main.getString(R.string.mygov_terms_of_use_url), openedUrl())
    }
}
