/*
 * Binds the dialog layout, which has no variables or observables. The constructor locates the root
 * and the five id-mapped views, and each rebind only clears the dirty flag.
 */
package app.auth.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import au.gov.welsarix.centrelink.mygovauthenticator.R;

public class DialogBindingImpl extends DialogBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public long mDirtyFlags;

    public final LinearLayout mboundView0;
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 1 to 5 are filled by id; slot 0 is the root LinearLayout.
        sViewsWithIds.put(R.id.tv_modal_image, 1);
        sViewsWithIds.put(R.id.tv_divider_modal, 2);
        sViewsWithIds.put(R.id.tv_modal_title, 3);
        sViewsWithIds.put(R.id.tv_modal_body, 4);
        sViewsWithIds.put(R.id.ll_dialog_buttons, 5);
    }

    public DialogBindingImpl(DataBindingComponent dataBindingComponent, View view) {
        // 6 slots: the root plus five id-mapped views.
        this(dataBindingComponent, view, mapBindings(dataBindingComponent, view, 6, sIncludes, sViewsWithIds));
    }

    private DialogBindingImpl(DataBindingComponent dataBindingComponent, View view, Object[] bindings) {
        // 0 observable slots, since nothing is registered for change tracking.
        super(dataBindingComponent, view, 0, (LinearLayout) bindings[5], (View) bindings[2], (TextView) bindings[4], (TextView) bindings[1], (TextView) bindings[3]);
        this.mDirtyFlags = -1L;
        LinearLayout linearLayout = (LinearLayout) bindings[0];
        this.mboundView0 = linearLayout;
        linearLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag. It keeps hasPendingBindings true until the next pass.
            this.mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no observable is registered, so no change requests a rebind.
        return false;
    }

    @Override // androidx.databinding.ViewDataBinding
    public void executeBindings() {
        // No view is written; clearing the flag is the whole pass.
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, Object value) {
        return true;
    }
}
