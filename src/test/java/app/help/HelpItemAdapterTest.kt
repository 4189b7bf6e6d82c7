/*
 * Checks HelpItemAdapter, built from the help JSON asset, and HelpItem.parse. Items are read back
 * by creating and binding a holder for each position and taking the id from the bound
 * ScreenBinding's view state. Filtering runs asynchronously and reports the resulting count
 * through the callback given to create(), which the tests wait on.
 */
package app.help

import android.widget.FrameLayout
import androidx.lifecycle.ProcessLifecycleOwner
import app.auth.databinding.ScreenBinding
import app.authcode.HelpItem
import app.events.GuavaEventBusAdapter
import app.settings.BindingViewHolder
import au.gov.welsarix.centrelink.mygovauthenticator.TestApp
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HelpItemAdapterTest {
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Set by the adapter's filter callback to the number of items left; null means no result has
     * arrived yet.
     */
    private var filtered: Int? = null

    private fun adapter() =
        HelpItemAdapter.create(context, "helpData.json", ProcessLifecycleOwner.get(), GuavaEventBusAdapter()) { filtered = it }

    /** The ids of the items the adapter binds, in position order. */
    private fun shownIds(adapter: HelpItemAdapter): List<String> = (0 until adapter.itemCount).map {
        // A fresh holder for each position, with a plain FrameLayout as parent, so each bind is
        // read on its own.
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(holder, it)
        ((holder as BindingViewHolder).binding as ScreenBinding).mViewState!!.id
    }

    private fun filter(adapter: HelpItemAdapter, query: String?): List<String> {
        // Cleared first so the wait below ends on this filter's result, not on an earlier one.
        filtered = null
        adapter.createFilter().filter(query)
        TestApp.waitUntil { filtered != null }
        // The callback's count must equal what the adapter now shows; the query is the message on
        // failure.
        assertEquals(query, adapter.itemCount, filtered)
        return shownIds(adapter)
    }

    @Test
    fun theHelpTopicsAreShownBySortOrder() {
        // Five topics are expected, in ascending sortOrder.
        assertEquals(listOf("getting_a_code", "copying", "countdown", "re_registering", "privacy"), shownIds(adapter()))
    }

    @Test
    fun parseDefaultsMissingFields() {
        val item = HelpItem.parse(JSONObject("""{"bare":{}}"""), GuavaEventBusAdapter()).single()
        // An empty object still gives an item: its id is its key, its sortOrder is 0, and its
        // title and content are empty.
        assertEquals(listOf("bare", "0", "", ""), listOf(item.id, "${item.sortOrder}", item.title, item.content.toString()))
    }

    @Test
    fun theFilterMatchesTitleOrContentIgnoringCase() {
        val adapter = adapter()
        assertEquals(listOf("privacy"), filter(adapter, "PRIVACY"))        // in a title only
        assertEquals(listOf("re_registering"), filter(adapter, "ReInstall")) // in a content only
        // "sign in page" matches two topics, which keep their sorted order after filtering.
        assertEquals(listOf("getting_a_code", "copying"), filter(adapter, "sign in page"))
        assertEquals(emptyList<String>(), filter(adapter, "no such words"))
        // An empty or null query restores all five items rather than matching none.
        assertEquals(5, filter(adapter, "").size)
        assertEquals(5, filter(adapter, null).size)
    }
}
