/*
 * Binds an expandable help entry: the title turns bold while expanded, the content text shows only
 * while expanded, and a click on the container toggles the state. Dirty bits record what changed:
 * 0x1 the expanded LiveData, 0x2 the title LiveData, 0x4 a new view model from setViewModel, and
 * 0x8 a full invalidate. executeBindings clears the flags under the lock and re-registers the two
 * LiveData observers at local ids 0 and 1. It then updates each view only when its mask matches.
 * onFieldChange turns later LiveData updates back into bits 0x1 or 0x2.
 */
package app.auth.databinding

import android.graphics.Typeface
import android.util.SparseIntArray
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.lifecycle.LiveData
import app.auth.click.ClickListener
import app.auth.model.CloseKeyboardEvent
import app.authcode.HelpItem

open class StatusBindingImpl(
        bindingComponent: DataBindingComponent?,
        root: View?
) : ScreenBinding(
        bindingComponent,
        root,
        2
), ClickListener.ClickHandler {
    //~ Static fields/initializers ***********************************************************************************

    companion object {
        private val sIncludes: ViewDataBinding.IncludedLayouts? = null

        private val sViewsWithIds: SparseIntArray? = null
    }

    //~ Instance fields **********************************************************************************************

    private val mContainer: LinearLayout
    /**
     * Listener on the whole container, calling onClick with id 1.
     */
    private val mClickListener: View.OnClickListener
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x8.
     */
    private var mDirtyFlags: Long = -1
    private val mTitleText: TextView
    private val mStatusText: TextView

    //~ Methods ******************************************************************************************************

    override fun onClick(viewId: Int, view: View) {

        // Retrieve the view model instance
        val viewModel: HelpItem? = mViewState
        if (viewModel != null) {

            // Raise an event to close the keyboard
            val eventBus = viewModel.eventBus
            val closeKeyboardEvent = CloseKeyboardEvent()
            eventBus.post(closeKeyboardEvent)
            val value = viewModel.expandedState.value
            // Toggles the state, treating null as collapsed, so the first click on a fresh item
            // posts true; postValue hands the new value to the main thread later rather than
            // setting it at once.
            viewModel.expandedState.postValue(value == null || !value)
        }
    }

    override fun executeBindings() {
        var dirtyFlags: Long
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0
        }
        var viewModelExpandedVeryIntVisibleViewVISIBLEViewGONE = 0
        var androidStringNullableReplace: String? = null
        var viewModelTitle: String? = null
        var viewModelContent: CharSequence? = null
        val viewModelState: HelpItem? = mViewState
        // Mask 0xf is any of the four low bits. Each block below tests its own mask: 0xd for
        // expanded, view model or invalidate; 0xc for view model or invalidate; 0xe for title,
        // view model or invalidate.
        if (dirtyFlags and 0xfL != 0L) {
            if (dirtyFlags and 0xdL != 0L) {
                // read viewModel.expanded
                // read observable field
                val viewModelExpanded = viewModelState?.expandedObservable
                // Registering at local id 0 replaces the observer from an earlier view model, and
                // a null LiveData just removes it; later updates reach onFieldChange with
                // localFieldId 0.
                updateLiveDataRegistration(0, viewModelExpanded)
                // read viewModel.expanded.getValue()
                val viewModelExpandedVeryIntVisibleViewVISIBLEViewGONECast =
                        ViewDataBinding.safeUnbox(viewModelExpanded?.value)
                if (dirtyFlags and 0xdL != 0L) {
                    if (viewModelExpandedVeryIntVisibleViewVISIBLEViewGONECast) {
                        dirtyFlags = dirtyFlags or 0x20L
                        dirtyFlags = dirtyFlags or 0x80L
                    } else {
                        dirtyFlags = dirtyFlags or 0x10L
                        dirtyFlags = dirtyFlags or 0x40L
                    }
                }
                // safeUnbox turns a null view model, LiveData or value into false, so an unset
                // state hides the content and leaves the title at normal weight.
                viewModelExpandedVeryIntVisibleViewVISIBLEViewGONE =
                        if (viewModelExpandedVeryIntVisibleViewVISIBLEViewGONECast) View.VISIBLE else View.GONE
                androidStringNullableReplace =
                        if (viewModelExpandedVeryIntVisibleViewVISIBLEViewGONECast) "bold" else "normal"
            }
            // Content is a plain property, not LiveData, so only a new view model or a full
            // invalidate refreshes it.
            if (dirtyFlags and 0xcL != 0L) {

                // read viewModel != null ? viewModel.content : null
                viewModelContent = viewModelState?.content
            }
            if (dirtyFlags and 0xeL != 0L) {

                // read viewModel.title
                // read observable field
                val viewModelTitle1 = viewModelState?.titleObservable
                // Local id 1 routes later title updates to title() through onFieldChange.
                updateLiveDataRegistration(1, viewModelTitle1)
                // read viewModel.title.getValue()
                viewModelTitle = viewModelTitle1?.value
            }
        }
        // batch finished
        if (dirtyFlags and 0x8L != 0L) {
            // The container listener is attached only on the invalidate pass.
            mContainer.setOnClickListener(mClickListener)
        }
        if (dirtyFlags and 0xeL != 0L) {
            TextViewBindingAdapter.setText(mTitleText, viewModelTitle)
        }
        // Expanded true gives "bold", which maps to Typeface.BOLD with the status text VISIBLE;
        // false gives "normal", which falls to Typeface.NORMAL with the text GONE.
        if (dirtyFlags and 0xdL != 0L) {
            // map the style name to a typeface style
            val titleStyle = when (androidStringNullableReplace) {
                "italic" -> Typeface.ITALIC
                "bold" -> Typeface.BOLD
                "italic|bold" -> Typeface.BOLD_ITALIC
                "bold|italic" -> Typeface.BOLD_ITALIC
                else -> Typeface.NORMAL
            }
            mTitleText.setTypeface(null, titleStyle)
            mStatusText.setVisibility(viewModelExpandedVeryIntVisibleViewVISIBLEViewGONE)
        }
        if (dirtyFlags and 0xcL != 0L) {
            TextViewBindingAdapter.setText(mStatusText, viewModelContent)
        }
    }

    fun setViewModel(
            viewModel: HelpItem?
    ) {
        // Stores the item first so the requested rebind reads it; bit 0x4 triggers every block
        // except the listener.
        mViewState = viewModel
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x4
        }
        // view model variable id
        notifyPropertyChanged(2)
        super.requestRebind()
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return mDirtyFlags != 0L
        }
    }

    override fun invalidateAll() {
        synchronized(this) {
            // Assigns 0x8 outright; every mask above includes it, so one full pass rereads all
            // fields, re-registers both observers and attaches the listener.
            mDirtyFlags = 0x8
        }
        requestRebind()
    }

    @Suppress("UNCHECKED_CAST")
    override fun onFieldChange(
            localFieldId: Int,
            observable: Any?,
            fieldId: Int
    ): Boolean {
        // Local ids match the registrations in executeBindings: 0 is the expanded LiveData and 1
        // the title; any other id reports no change.
        return when (localFieldId) {
            0 -> {
                status(observable as LiveData<Boolean?>?, fieldId)
            }
            1 -> {
                title(observable as LiveData<String?>?, fieldId)
            }
            else -> {
                false
            }
        }
    }

    private fun title(
            viewModelTitle: LiveData<String?>?,
            fieldId: Int
    ): Boolean {
        // Only fieldId 0 marks the title dirty with bit 0x2 and asks for a rebind; any other id
        // returns false, so nothing is redrawn.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x2
            }
            return true
        }
        return false
    }

    private fun status(
            viewModelExpanded: LiveData<Boolean?>?,
            fieldId: Int
    ): Boolean {
        // Same rule as title(), setting bit 0x1 for the expanded state.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x1
            }
            return true
        }
        return false
    }

    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        var variableSet = true
        // Variable id 2 is the view model, the same id setViewModel notifies; any other id returns
        // false.
        if (2 == variableId) {
            setViewModel(variable as HelpItem?)
        } else {
            variableSet = false
        }
        return variableSet
    }

    //~ Constructors *************************************************************************************************

    init {
        // Maps three views, with slot 0 the container, 1 the title and 2 the status text, and no
        // included layouts or extra id lookups.
        val bindings = ViewDataBinding.mapBindings(
                bindingComponent, root, 3, sIncludes,
                sViewsWithIds
        )
        mContainer = bindings[0] as LinearLayout
        mContainer.tag = null
        mTitleText = bindings[1] as TextView
        mTitleText.tag = null
        mStatusText = bindings[2] as TextView
        mStatusText.tag = null
        setRootTag(root)
        // listeners
        mClickListener = ClickListener(this, 1 /* id:ClickHandler*/)
        // The first pass binds everything through bit 0x8.
        invalidateAll()
    }
}
