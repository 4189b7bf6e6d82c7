/*
 * Shows the view model's title LiveData on the toolbar and shows or hides the content frame from
 * its Boolean visibility LiveData. Each LiveData is registered in executeBindings and reports back
 * through onFieldChange, which sets a dirty bit; setViewModel and invalidateAll set their own
 * bits. After requestRebind, executeBindings clears the flags, re-reads only what is dirty and
 * writes the two views.
 */
package app.auth.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import au.gov.welsarix.centrelink.mygovauthenticator.R;
import au.gov.welsarix.centrelink.mygovauthenticator.viewmodels.MyGovCodeGeneratorViewModel;

public class CodeGeneratorBindingImpl extends CodeGeneratorBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds;
    /**
     * Bits: 1 title, 2 visibility, 4 view model replaced, 8 full refresh. They are read and
     * written under synchronized(this).
     */
    public long mDirtyFlags;

    public final ConstraintLayout mboundView0;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        // fl_toolbar has no binding expression, so it is found by id and placed in slot 3. Slots 0
        // to 2 are the root, the toolbar and the frame.
        sparseIntArray.put(R.id.fl_toolbar, 3);
    }

    public CodeGeneratorBindingImpl(DataBindingComponent dataBindingComponent, View view) {
        this(dataBindingComponent, view, mapBindings(dataBindingComponent, view, 4, sIncludes, sViewsWithIds));
    }

    private CodeGeneratorBindingImpl(DataBindingComponent dataBindingComponent, View view, Object[] bindings) {
        // 2 observable slots, one per LiveData. The frame field comes from slot 2 and the toolbar
        // from slot 1.
        super(dataBindingComponent, view, 2, (FrameLayout) bindings[2], (FrameLayout) bindings[3], (Toolbar) bindings[1]);
        this.mDirtyFlags = -1L;
        this.frame.setTag(null);
        ConstraintLayout constraintLayout = (ConstraintLayout) bindings[0];
        this.mboundView0 = constraintLayout;
        constraintLayout.setTag(null);
        this.toolbar.setTag(null);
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
            this.mDirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the title LiveData and slot 1 the visibility LiveData; any other slot returns
        // false.
        if (localFieldId == 0) {
            return onTitleChanged(fieldId);
        }
        if (localFieldId != 1) {
            return false;
        }
        return onVisibilityChanged(fieldId);
    }

    public final boolean onTitleChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    public final boolean onVisibilityChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    @Override // androidx.databinding.ViewDataBinding
    public void executeBindings() {
        String title;
        long j;
        synchronized (this) {
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        MyGovCodeGeneratorViewModel myGovCodeGeneratorViewModel = this.mViewModel;
        // Starts as VISIBLE (0) and changes only when the visibility bits are dirty.
        int frameVisibility = 0;
        // Both masks include 4 and 8, so a new view model or a full refresh re-reads both
        // LiveData. 13 covers the title and 14 the visibility.
        if ((15 & j) != 0) {
            if ((j & 13) != 0) {
                LiveData<String> titleData = myGovCodeGeneratorViewModel != null ? myGovCodeGeneratorViewModel.getTitle() : null;
                updateLiveDataRegistration(0, titleData);
                title = titleData != null ? titleData.getValue() : null;
            } else {
                title = null;
            }
            long visibleChanged = j & 14;
            if (visibleChanged != 0) {
                LiveData<Boolean> visible = myGovCodeGeneratorViewModel != null ? myGovCodeGeneratorViewModel.getVisible() : null;
                updateLiveDataRegistration(1, visible);
                // safeUnbox turns a missing LiveData or a null value into false. Example: with no
                // view model, isVisible is false and the frame is set to GONE (8).
                boolean isVisible = ViewDataBinding.safeUnbox(visible != null ? visible.getValue() : null);
                if (visibleChanged != 0) {
                    j |= isVisible ? 32L : 16L;
                }
                if (!isVisible) {
                    frameVisibility = 8;
                }
            }
        } else {
            title = null;
        }
        if ((14 & j) != 0) {
            this.frame.setVisibility(frameVisibility);
        }
        if ((j & 13) != 0) {
            // A null title, as when there is no view model, is passed straight to setTitle.
            this.toolbar.setTitle(title);
        }
    }

    public void setViewModel(MyGovCodeGeneratorViewModel myGovCodeGeneratorViewModel) {
        this.mViewModel = myGovCodeGeneratorViewModel;
        synchronized (this) {
            // Bit 4 makes the next pass re-register both LiveData on the new model.
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, Object value) {
        if (2 != variableId) {
            return false;
        }
        setViewModel((MyGovCodeGeneratorViewModel) value);
        return true;
    }
}
