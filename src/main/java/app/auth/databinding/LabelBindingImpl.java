/*
 * Puts the license text of the bound ViewModelDependencies into the label. Only setItemState or
 * invalidateAll trigger a pass, because the item state is not registered as an observable.
 * executeBindings then reads license.getLicenseText() and writes it to the label.
 */
package app.auth.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.authcode.ViewModelDependencies;

public class LabelBindingImpl extends LabelBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null: every view here is found through its binding tag rather than by id.
     */
    public static final SparseIntArray sViewsWithIds = null;
    /**
     * Bits: 1 item state replaced, 2 full refresh.
     */
    public long mDirtyFlags;

    public final ConstraintLayout mboundView0;

    public LabelBindingImpl(DataBindingComponent dataBindingComponent, View view) {
        this(dataBindingComponent, view, mapBindings(dataBindingComponent, view, 2, sIncludes, sViewsWithIds));
    }

    private LabelBindingImpl(DataBindingComponent dataBindingComponent, View view, Object[] bindings) {
        super(dataBindingComponent, view, 0, (TextView) bindings[1]);
        this.mDirtyFlags = -1L;
        ConstraintLayout constraintLayout = (ConstraintLayout) bindings[0];
        this.mboundView0 = constraintLayout;
        constraintLayout.setTag(null);
        this.label.setTag(null);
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
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override // androidx.databinding.ViewDataBinding
    public void executeBindings() {
        long j;
        synchronized (this) {
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        ViewModelDependencies viewModelDependencies = this.mItemState;
        String text = null;
        // i is nonzero whenever bit 1 or 2 is set. Because j & 3 is never negative, the -1 branch
        // cannot occur.
        int i = ((j & 3) > 0L ? 1 : ((j & 3) == 0L ? 0 : -1));
        // With no item state the text stays null and the label is cleared. Example:
        // setItemState(null) sets bit 1, so the next pass writes null.
        if (i != 0 && viewModelDependencies != null) {
            text = viewModelDependencies.license.getLicenseText();
        }
        if (i != 0) {
            TextViewBindingAdapter.setText(this.label, text);
        }
    }

    public void setItemState(ViewModelDependencies viewModelDependencies) {
        this.mItemState = viewModelDependencies;
        synchronized (this) {
            // Bit 1 alone is enough for executeBindings to rewrite the label.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, Object value) {
        // Only id 2 names the item state; other ids return false.
        if (2 != variableId) {
            return false;
        }
        setItemState((ViewModelDependencies) value);
        return true;
    }
}
