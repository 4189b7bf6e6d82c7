/*
 * View holder that keeps the data binding it was created from, so adapters can rebind it later.
 */
package app.settings

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

class BindingViewHolder(viewDataBinding: ViewDataBinding) : RecyclerView.ViewHolder(viewDataBinding.root) {
    var binding: ViewDataBinding

    init {
        binding = viewDataBinding
    }
}
