/*
 * Lists licenses with two rows each: a header row and then a text row, both bound to the same
 * ViewModelDependencies that pairs the license with the event bus. The row type comes from whether
 * the position is even or odd, and onCreateViewHolder inflates the matching layout.
 */
package app.help

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import app.authcode.ViewModelDependencies
import app.auth.model2.License
import app.events.EventBus2
import au.gov.welsarix.centrelink.mygovauthenticator.BR
import au.gov.welsarix.centrelink.mygovauthenticator.R

class LicenseAdapter(eventBus: EventBus2, licenses: Collection<License>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * There is one entry per license, in the collection's iteration order.
     */
    private val items = mutableListOf<ViewModelDependencies>().also { list -> list.addAll(licenses.map { ViewModelDependencies(eventBus, it) }) }
    class LicenseViewHolder(itemView: View, val binding: ViewDataBinding) : RecyclerView.ViewHolder(itemView)
    class LicenseTextViewHolder(itemView: View, val binding: ViewDataBinding) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val binding = if (viewHolder is LicenseViewHolder) {
            val itemBinding = viewHolder.binding
            // position / 2 maps both rows of a pair to one item: with three licenses, positions 4
            // and 5 both bind items[2].
            itemBinding.setVariable(BR.vm, this.items[position / 2])
            itemBinding
        } else {
            val itemBinding = (viewHolder as LicenseTextViewHolder).binding
            itemBinding.setVariable(BR.vm, this.items[position / 2])
            itemBinding
        }
        /**
         * Applies the binding now rather than on the next frame, so the row is measured with its
         * data.
         */
        binding.executePendingBindings()
    }

    override fun getItemCount(): Int {
        // Twice the license count, so zero licenses give an empty list.
        return items.size * 2
    }

    /**
     * Even positions are header rows and odd positions are text rows, so each header comes just
     * before its text.
     */
    override fun getItemViewType(position: Int): Int = if (position % 2 == 0) VIEW_TYPE_LICENSE else VIEW_TYPE_LICENSE_TEXT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_LICENSE) {
            val vh = DataBindingUtil.inflate<ViewDataBinding>(inflater, R.layout.list_item_license, parent, false)
            LicenseViewHolder(vh.root, vh)
        } else {
            val vh = DataBindingUtil.inflate<ViewDataBinding>(inflater, R.layout.list_item_license_text, parent, false)
            LicenseTextViewHolder(vh.root, vh)
        }
    }

    companion object {
        private const val VIEW_TYPE_LICENSE = 1
        private const val VIEW_TYPE_LICENSE_TEXT = 2
    }

}
