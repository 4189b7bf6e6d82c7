/*
 * Builds help entries from a JSON object whose keys are entry ids and whose values hold sortOrder,
 * title and markdown content. Each item renders its content into styled spans when it is built,
 * keeps the lowercased title and raw content for searching, and exposes the title and an expanded
 * flag as LiveData. Items sort by sortOrder and hash by id.
 */
package app.authcode

import android.content.Context
import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.events.EventBus2
import au.gov.welsarix.centrelink.mygovauthenticator.app.MyGovAuthenticatorApplication
import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedList
import java.util.Locale
import ru.noties.markwon.Markwon
import ru.noties.markwon.SpannableConfiguration
import ru.noties.markwon.spans.SpannableTheme
import org.json.JSONObject

class HelpItem(val eventBus : EventBus2, val id: String, val sortOrder : Int, inputTitle : String, contentString : String) : Comparable<HelpItem>, Serializable {

    companion object Parser {
        /**
         * Items come back in the JSONObject's own key order, so callers must sort the list if
         * order matters. A value that is not an object makes getJSONObject throw, while missing
         * fields fall back to 0 and empty text.
         */
        fun parse(jsonObject: JSONObject, eventBus : EventBus2) : List<HelpItem> {
            val result : MutableList<HelpItem> = ArrayList(jsonObject.length())

            jsonObject.keys().forEach { entryKey ->
                val helpItem = jsonObject.getJSONObject(entryKey)
                val sortOrder = helpItem.optInt("sortOrder", 0)
                val title = helpItem.optString("title", "")
                val content = helpItem.optString("content", "")

                result.add(HelpItem(eventBus, entryKey, sortOrder, title, content))
            }

            return result
        }
    }

    val title : String = inputTitle

    /**
     * Holds the lowercased title, then the lowercased raw markdown, in that order. Both use the
     * English locale so that case folding does not change with the device language.
     */
    val searchTexts = LinkedList<String>()

    var content : CharSequence = ""

    val expandedState = MutableLiveData<Boolean>()
    val expandedObservable = expandedState as LiveData<Boolean>

    private val titleState = MutableLiveData<String>()
    val titleObservable = titleState as LiveData<String>

    init {
        searchTexts.add(title.lowercase(Locale.ENGLISH))
        searchTexts.add(contentString.lowercase(Locale.ENGLISH))

        val context : Context = MyGovAuthenticatorApplication.instance

        // Theme with a bullet width of 4dp converted to pixels
        val resources : Resources = context.resources
        // For example, a 480 dpi screen gives 480 / 160 * 4 = 12 pixels.
        val theme = SpannableTheme.builderWithDefaults(context)
                .bulletWidth(Math.round(resources.displayMetrics.densityDpi.toFloat() / 160 * 4))
                .build()

        // Configuration, with defaults for every part that is not set
        val config = SpannableConfiguration.builder(context).theme(theme).build()

        // Parsed with the markdown parser and its extensions (strikethrough, tables, task lists),
        // then rendered into spans
        content = Markwon.markdown(config, contentString)

        // postValue hands the title to the main thread later, so observers do not see it within
        // the call that builds the item.
        titleState.postValue(title)
    }

    override fun compareTo(other: HelpItem): Int {
        return sortOrder.compareTo(other.sortOrder)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HelpItem

        if (id != other.id) return false
        if (sortOrder != other.sortOrder) return false
        if (title != other.title) return false
        if (content != other.content) return false
        if (searchTexts != other.searchTexts) return false
        if (expandedObservable != other.expandedObservable) return false

        return true
    }

    /**
     * Only id is hashed, and equals also requires equal ids, so equal items always share a hash.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return title
    }
}
