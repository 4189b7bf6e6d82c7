/*
 * Shows a searchable list of help topics that HelpItemAdapter builds from "helpData.json". A "no
 * items" label is shown when the list is empty. The adapter reports its item count through a
 * callback, and search text changes drive the adapter's filter, so the label follows the filtered
 * result. The fragment also clears the options menu each time it is prepared.
 */
package au.gov.welsarix.centrelink.mygovauthenticator.fragments

import au.gov.welsarix.centrelink.mygovauthenticator.app.MyGovAuthenticatorApplication
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.AppComponentImpl
import app.events.EventBus2
import app.help.HelpItemAdapter
import au.gov.welsarix.centrelink.mygovauthenticator.R

class HelpView: Fragment() {
    lateinit var eventBus: EventBus2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        eventBus = (MyGovAuthenticatorApplication.instance.appComponent as AppComponentImpl).eventBusProvider.get()
        // Flags that this fragment wants to add items to the options menu
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflatedView = inflater.inflate(R.layout.fragment_help, container, false)
        val tvNoCommandItems: TextView = inflatedView.findViewById(R.id.tv_no_all_items)

        // activity!! throws if the fragment is not attached. The callback toggles the empty label
        // whenever the adapter reports a count; for example, a query matching nothing gives 0,
        // which makes the label visible.
        val itemAdapter: HelpItemAdapter = HelpItemAdapter.create(activity!!, "helpData.json", viewLifecycleOwner,
                eventBus) { itemCount: Int ->
            if (itemCount < 1) {
                tvNoCommandItems.visibility = View.VISIBLE
            } else {
                tvNoCommandItems.visibility = View.GONE
            }
            Unit
        }

        val rvPickProcess: RecyclerView = inflatedView.findViewById(R.id.rv_all_help_items)
        rvPickProcess.adapter = itemAdapter
        rvPickProcess.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The size is not fixed because filtering changes how many rows the list holds.
        rvPickProcess.setHasFixedSize(false)
        rvPickProcess.isNestedScrollingEnabled = false

        // Sets the label from the count at creation, whether or not the callback has run yet.
        tvNoCommandItems.visibility = if (itemAdapter.itemCount == 0) View.VISIBLE else View.GONE

        val svTopicSearch: SearchView = inflatedView.findViewById(R.id.sv_topicSearch)
        svTopicSearch.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(s: String?): Boolean {
                    // Returning false leaves submit to the SearchView's default handling, since
                    // filtering already happens on each change.
                    return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                // A new filter is created for every text change, including clearing the query,
                // which filters with an empty string.
                itemAdapter.createFilter().filter(query)
                return true
            }
        })
        // Clicking anywhere on the search view expands it rather than requiring a tap on the icon.
        svTopicSearch.setOnClickListener(View.OnClickListener { svTopicSearch.onActionViewExpanded() })

        return inflatedView
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Removes items added by the activity or other fragments before super runs, so this screen
        // shows an empty menu.
        menu.clear()
        super.onPrepareOptionsMenu(menu)
    }
}
