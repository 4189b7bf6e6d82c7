/*
 * Shows help topics loaded from a JSON asset in a RecyclerView and narrows them with a text
 * filter. The Factory reads the asset, parses its help_topics object into HelpItems and sorts
 * them. The adapter keeps that full list plus a mutable visible copy. The Filter matches against
 * the full list, then publishResults replaces the visible copy, refreshes the view and reports the
 * new count through filterCallback.
 */
package app.help

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.authcode.HelpItem
import app.events.EventBus2
import app.settings.BindingViewHolder
import au.gov.welsarix.centrelink.mygovauthenticator.BR
import au.gov.welsarix.centrelink.mygovauthenticator.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Locale

class HelpItemAdapter constructor(private val lifecycleOwner: LifecycleOwner, eventBus: EventBus2, private val allItems: List<HelpItem>, private val filterCallback: (itemCount: Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts as a copy of every item, so all topics show before any filtering.
     */
    private var visibleItems = mutableListOf<HelpItem>().also { topics -> topics.addAll(allItems) }
    /**
     * The cast holds because onCreateViewHolder only creates BindingViewHolder instances, and the
     * item is bound to the layout's vm variable.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BindingViewHolder).binding.setVariable(BR.vm, visibleItems[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val cardBinding = DataBindingUtil.inflate<ViewDataBinding>(inflater, R.layout.help_item, parent, false)
        // Lets LiveData used in the card layout follow the owner's lifecycle.
        cardBinding.lifecycleOwner = lifecycleOwner
        return BindingViewHolder(cardBinding)
    }

    override fun getItemCount(): Int {
        return visibleItems.size
    }

    fun createFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                // A null or empty constraint brings back the full list.
                val match = if (constraint?.isEmpty() != false) {
                    results.values = allItems
                    allItems.size
                } else {
                    // Only the constraint is lowercased, using the English locale, so "Reset"
                    // becomes "reset": it matches a search text "how to reset" but not "Reset
                    // code".
                    val matches = allItems.filter { it.searchTexts.any { t -> t.contains(constraint.toString().lowercase(Locale.ENGLISH)) } }
                    results.values = matches
                    matches.size
                }
                results.count = match
                return results
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults) {
                visibleItems.clear()
                (filterResults.values as? Collection<*>)?.let { list -> visibleItems.addAll(list.mapNotNull { it as? HelpItem }) }
                // notifyDataSetChanged and the callback run together on the main dispatcher, so
                // the callback gets the count of the list just shown.
                GlobalScope.launch(Dispatchers.Main) {
                    notifyDataSetChanged()
                    filterCallback(visibleItems.size)
                }
            }
        }
    }

    companion object Factory {
        private const val TAG = "HelpItemAdapter"

        fun create(context: Context,
                   fileName: String,
                   lifecycleOwner: LifecycleOwner,
                   eventBus: EventBus2,
                   filterCallback: (itemCount: Int) -> Unit): HelpItemAdapter {
            // An unreadable asset or malformed JSON gives an empty adapter rather than an
            // exception.
            val itemList = try {
                val json = readStream(context.assets.open(fileName))
                parseHelpItems(JSONObject(json), eventBus)
            } catch (e: IOException) {
                e.printStackTrace()
                emptyList()
            } catch (e: JSONException) {
                e.printStackTrace()
                emptyList()
            }.sorted()
            return HelpItemAdapter(lifecycleOwner, eventBus, itemList, filterCallback)
        }

        // Joins the lines of the stream without line separators.
        private fun readStream(stream: InputStream): String {
            val buf = StringBuilder()
            val reader = BufferedReader(InputStreamReader(stream, "UTF-8"))
            while (true) {
                val line = reader.readLine() ?: break
                buf.append(line)
            }
            // Closing the reader also closes the asset stream.
            reader.close()
            return buf.toString()
        }

        private fun parseHelpItems(json: JSONObject, eventBus: EventBus2): List<HelpItem> {
            // If the help_topics key is missing, the result is an empty list.
            val itemList = if(json.has("help_topics")) {
                HelpItem.parse(json.getJSONObject("help_topics"), eventBus)
            } else {
                emptyList<HelpItem>()
            }
            Log.d(TAG, itemList.size.toString() + " help items imported from json asset.")
            return itemList
        }
    }

}
