/*
 * Binds one license entry to three text views and turns clicks on the URL label into an AuthUrl
 * event on the item's event bus. The labels are the name with its version, the underlined URL and
 * the license name. setViewModel stores the item and raises dirty bit 0x1, and invalidateAll sets
 * bit 0x2; both request a rebind. executeBindings later reads and clears the flags under the
 * object lock and updates only what those bits select. The click listener is attached on the 0x2
 * pass, which the constructor triggers through invalidateAll.
 */
package app.auth.databinding

import android.text.SpannableString
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.util.SparseIntArray
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import app.auth.click.ClickListener
import app.auth.model.AuthUrl
import app.authcode.ViewModelDependencies
import au.gov.welsarix.centrelink.mygovauthenticator.R

/**
 * The primary constructor receives the view array already mapped, so slots 1, 2, 4 and 3 can be
 * cast to TextView and handed to the parent in that order; slot 4 is the license label registered
 * in sViewsWithIds.
 */
open class LicenseBindingImpl private constructor(
        bindingComponent: DataBindingComponent?,
        view: View,
        bindings: Array<Any?>) : ItemBinding(
        bindingComponent,
        view,
        0,
        bindings[1] as TextView,
        bindings[2] as TextView,
        bindings[4] as TextView,
        bindings[3] as TextView),
        ClickListener.ClickHandler {

    constructor(
            bindingComponent: DataBindingComponent?,
            view: View) : this(bindingComponent, view, mapViews(bindingComponent, view))

    //~ Static fields/initializers ***********************************************************************************

    companion object {
        private val sIncludes: ViewDataBinding.IncludedLayouts? = null

        private val sViewsWithIds = SparseIntArray()

        init {
            // Puts the license label view into slot 4 of the five-slot array that mapViews builds
            // for the constructor.
            sViewsWithIds.put(R.id.tv_license_label, 4)
        }

        private fun mapViews(
                component: DataBindingComponent?,
                view: View
        ): Array<Any?> {
            return ViewDataBinding.mapBindings(component, view, 5, sIncludes, sViewsWithIds)
        }
    }

    //~ Instance fields **********************************************************************************************

    private var mDirtyFlags: Long = -1
    /**
     * One listener serves the URL label and calls back onClick with id 1, which onClick does not
     * inspect.
     */
    private val mClickListener: View.OnClickListener
    private val mRootLayout: ConstraintLayout

    //~ Methods ******************************************************************************************************

    override fun onClick(viewId: Int, view: View) {
        // With no item state, the click is ignored. Otherwise the license URL is posted as an
        // AuthUrl.
        val licenseViewModel: ViewModelDependencies? = mItemState
        if (licenseViewModel != null) {
            val eventBus = licenseViewModel.eventBus
            val authUrl = AuthUrl(licenseViewModel.license.libraryUrl)
            eventBus.post(authUrl)
        }
    }

    override fun invalidateAll() {
        synchronized(this) {
            // Assigns bit 0x2 outright; since the text step tests mask 0x3, this one bit refreshes
            // the labels and also attaches the click listener.
            mDirtyFlags = 0x2
        }
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            // Any bit still set means executeBindings has work left to do.
            return mDirtyFlags != 0L
        }
    }

    override fun setVariable(variableId: Int, variableValue: Any?): Boolean {
        val b: Boolean
        // Only variable id 2, the view model, is accepted; the value is cast, so a non-null object
        // of another type throws ClassCastException.
        if (2 == variableId) {
            setViewModel(variableValue as ViewModelDependencies?)
            b = true
        } else {
            b = false
        }

        return b
    }

    override fun onFieldChange(
            localFieldId: Int,
            observable: Any?,
            fieldId: Int
    ): Boolean {
        // No observable fields are registered here, so no field change ever marks this binding
        // dirty.
        return false
    }

    override fun executeBindings() {
        val dirtyFlags: Long

        // Takes and clears the flags under the lock, so a setViewModel that lands during this pass
        // sets bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0
        }

        var source: String? = null
        var viewModelLicenseUnderlinedLinkText: CharSequence? = null
        var viewModelLicenseName: String? = null

        val licenseViewModel: ViewModelDependencies? = mItemState

        // With no view model the locals stay null, and the 0x3 step below clears all three labels.
        if (dirtyFlags and 0x3L != 0L && licenseViewModel != null) {
            // A null or empty version gives just the name; a name "lib" with version "1.2" is
            // formatted as "lib (v1.2)".
            if (TextUtils.isEmpty(licenseViewModel.license.libraryVersion)) {
                source = licenseViewModel.license.libraryName
            } else {
                source = String.format("%1\$s (v%2\$s)", licenseViewModel.license.libraryName, licenseViewModel.license.libraryVersion)
            }
            // read viewModel.license.libraryUrl, the link text
            val linkText: String? = licenseViewModel.license.libraryUrl
            viewModelLicenseUnderlinedLinkText = linkText
            // A null or empty URL is passed through unchanged; otherwise an underline span covers
            // the whole string, from 0 to its length.
            if (!TextUtils.isEmpty(linkText)) {
                val spannableStringBuilder = SpannableString(linkText)
                spannableStringBuilder.setSpan(UnderlineSpan(), 0, linkText!!.length, 0)
                viewModelLicenseUnderlinedLinkText = spannableStringBuilder
            }
            // read viewModel.license.licenseName
            viewModelLicenseName = licenseViewModel.license.licenseName
        }
        // batch finished
        if (dirtyFlags and 0x3L != 0L) {

            TextViewBindingAdapter.setText(firstLabel, source)
            TextViewBindingAdapter.setText(secondLabel, viewModelLicenseUnderlinedLinkText)
            TextViewBindingAdapter.setText(thirdLabel, viewModelLicenseName)
        }
        // Only the 0x2 pass from invalidateAll attaches the listener; setViewModel alone (bit 0x1)
        // leaves it as it is.
        if (dirtyFlags and 0x2L != 0L) {

            secondLabel.setOnClickListener(mClickListener)
        }
    }

    /**
     * Stores the item before flagging, so the rebind it requests reads the new item;
     * notifyPropertyChanged(2) uses the same id that setVariable accepts.
     */
    fun setViewModel(viewModel: ViewModelDependencies?) {
        mItemState = viewModel
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x1
        }
        // view model variable id
        notifyPropertyChanged(2)
        super.requestRebind()
    }

    //~ Constructors *************************************************************************************************

    init {
        mRootLayout = bindings[0] as ConstraintLayout
        mRootLayout.setTag(null)
        firstLabel.setTag(null)
        secondLabel.setTag(null)
        thirdLabel.setTag(null)
        setRootTag(view)
        // listeners
        mClickListener = ClickListener(this, 1 /*id:ClickHandler*/)
        // Sets the first dirty state, so the first binding pass fills the labels and attaches the
        // listener.
        invalidateAll()
    }
}
