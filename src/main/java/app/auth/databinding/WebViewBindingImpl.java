/*
 * Switches between a loading state and the web page using the bound BrowserState's busy flag.
 * setModel registers the model as an observable in slot 0, so its property changes come back
 * through onFieldChange and set dirty bits. executeBindings then shows the container and progress
 * bar while the model is busy, and the web view otherwise.
 */
package app.auth.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.authcode.BrowserState;

import au.gov.welsarix.centrelink.mygovauthenticator.map.auth.MyGovWebView;

public class WebViewBindingImpl extends WebViewBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Bits: 1 model replaced or fieldId 0 change, 2 fieldId 1 change, 4 full refresh.
     */
    public long mDirtyFlags;
    public final ConstraintLayout mboundView0;

    public static final SparseIntArray sViewsWithIds = null;

    public WebViewBindingImpl(DataBindingComponent dataBindingComponent, View view) {
        this(dataBindingComponent, view, mapBindings(dataBindingComponent, view, 4, sIncludes, sViewsWithIds));
    }

    private WebViewBindingImpl(DataBindingComponent dataBindingComponent, View view, Object[] bindings) {
        // 1 observable slot, used by setModel for the BrowserState.
        super(dataBindingComponent, view, 1, (View) bindings[2], (ProgressBar) bindings[3], (MyGovWebView) bindings[1]);
        this.mDirtyFlags = -1L;
        this.container.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.progressBar.setTag(null);
        this.webView.setTag(null);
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
            this.mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        return onModelFieldChanged(fieldId);
    }

    public final boolean onModelFieldChanged(int fieldId) {
        // fieldId 0 and fieldId 1 both mark the model dirty, through separate bits. Any other
        // property id is ignored and returns false.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        if (fieldId != 1) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        return true;
    }

    @Override // androidx.databinding.ViewDataBinding
    public void executeBindings() {
        int progressVisibility;
        int webViewVisibility;
        long j;
        long flag;
        synchronized (this) {
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        BrowserState browserState = this.mModel;
        // changed is nonzero whenever bit 1, 2 or 4 is set, since j & 7 is never negative.
        int changed = ((j & 7) > 0L ? 1 : ((j & 7) == 0L ? 0 : -1));
        if (changed != 0) {
            // A null model reads as not busy, so the web view is shown.
            boolean loading = browserState != null ? browserState.busy : false;
            if (changed != 0) {
                if (loading) {
                    flag = 16;
                    j |= flag;
                } else {
                    flag = 8;
                    j |= flag;
                }
                j |= loading ? 64L : 32L;
            }
            // Example: busy true sets the web view to GONE (8) and the container and progress bar
            // to VISIBLE (0); busy false swaps them.
            webViewVisibility = loading ? 8 : 0;
            progressVisibility = loading ? 0 : 8;
        } else {
            progressVisibility = 0;
            webViewVisibility = 0;
        }
        // All three views are written together on any dirty bit, so this pass never leaves loading
        // and content both showing.
        if ((j & 7) != 0) {
            this.container.setVisibility(progressVisibility);
            this.progressBar.setVisibility(progressVisibility);
            this.webView.setVisibility(webViewVisibility);
        }
    }

    public void setModel(BrowserState browserState) {
        // Registering before assigning moves the observer from the old model to the new one, so
        // later busy changes reach onFieldChange.
        updateRegistration(0, browserState);
        this.mModel = browserState;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, Object value) {
        if (2 != variableId) {
            return false;
        }
        setModel((BrowserState) value);
        return true;
    }
}
