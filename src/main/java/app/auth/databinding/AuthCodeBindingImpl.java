/*
 * Binds an AuthCodeViewModel's four LiveData strings to the code screen and sends action-button
 * clicks back to the view model. Changes arrive as bits in mDirtyFlags: each LiveData registered
 * in executeBindings reports through onFieldChange, setViewModel sets its own bit, and
 * invalidateAll sets a bit that refreshes everything. requestRebind later runs executeBindings,
 * which takes and clears the flags, then re-reads only the LiveData whose bit is dirty. The
 * constructor ends with invalidateAll so the first pass fills every view and attaches the click
 * listener.
 */
package app.auth.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import app.auth.click.ClickListener;

import au.gov.welsarix.centrelink.mygovauthenticator.R;
import au.gov.welsarix.centrelink.mygovauthenticator.viewmodels.AuthCodeViewModel;

import com.google.android.material.button.MaterialButton;

public class AuthCodeBindingImpl extends AuthCodeBinding implements ClickListener.ClickHandler {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Bit set of pending work: 1 secondsLeft, 2 tokenLabel, 4 tokenText, 8 countdownText, 16 view
     * model replaced, 32 full refresh. It is read and written under synchronized(this).
     */
    public long mDirtyFlags;
    /**
     * Built once in the constructor with this class as handler and id 1, and attached to
     * actionButton only on a full-refresh pass.
     */
    public final View.OnClickListener mboundView1;

    public final ScrollView mboundView10;
    /**
     * Maps ids of views without binding expressions to slots 4 to 22 of the array that mapBindings
     * fills. Slots 0 to 3 are the root and the three bound views.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.cl_sign_in_instructions, 4);
        sViewsWithIds.put(R.id.tv_use_this_code, 5);
        sViewsWithIds.put(R.id.tv_one, 6);
        sViewsWithIds.put(R.id.tv_paragraph1, 7);
        sViewsWithIds.put(R.id.tv_two, 8);
        sViewsWithIds.put(R.id.tv_paragraph2, 9);
        sViewsWithIds.put(R.id.tv_three, 10);
        sViewsWithIds.put(R.id.tv_paragraph3, 11);
        sViewsWithIds.put(R.id.cl_progress, 12);
        sViewsWithIds.put(R.id.progress_bar, 13);
        sViewsWithIds.put(R.id.progress_left, 14);
        sViewsWithIds.put(R.id.progress_right, 15);
        sViewsWithIds.put(R.id.cl_footer, 16);
        sViewsWithIds.put(R.id.tv_do_not_delete, 17);
        sViewsWithIds.put(R.id.tv_secured_by, 18);
        sViewsWithIds.put(R.id.iv_aus_gov_logo, 19);
        sViewsWithIds.put(R.id.ll_snackbar, 20);
        sViewsWithIds.put(R.id.iv_tick, 21);
        sViewsWithIds.put(R.id.tv_now_set_up, 22);
    }

    public AuthCodeBindingImpl(DataBindingComponent dataBindingComponent, View view) {
        // 23 is the slot count: the four tagged views plus the 19 id-mapped views.
        this(dataBindingComponent, view, mapBindings(dataBindingComponent, view, 23, sIncludes, sViewsWithIds));
    }

    private AuthCodeBindingImpl(DataBindingComponent dataBindingComponent, View view, Object[] bindings) {
        // 4 tells the base class how many observable slots to track, one per LiveData registered
        // in executeBindings.
        super(dataBindingComponent, view, 4, (ConstraintLayout) bindings[16], (ConstraintLayout) bindings[12], (ConstraintLayout) bindings[4], (ImageView) bindings[19], (ImageView) bindings[21], (LinearLayout) bindings[20], (ProgressBar) bindings[13], (TextView) bindings[2], (Guideline) bindings[14], (Guideline) bindings[15], (MaterialButton) bindings[1], (AppCompatTextView) bindings[17], (TextView) bindings[22], (TextView) bindings[6], (TextView) bindings[7], (TextView) bindings[9], (TextView) bindings[11], (TextView) bindings[3], (TextView) bindings[18], (TextView) bindings[10], (TextView) bindings[8], (TextView) bindings[5]);
        this.mDirtyFlags = -1L;
        // Clears the tags that mapBindings used to find these views.
        this.primaryText.setTag(null);
        this.actionButton.setTag(null);
        this.secondaryText.setTag(null);
        ScrollView scrollView = (ScrollView) bindings[0];
        this.mboundView10 = scrollView;
        scrollView.setTag(null);
        setRootTag(view);
        this.mboundView1 = new ClickListener(this, 1);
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
            // Assigns rather than ORs, since bit 32 alone is enough: every mask in executeBindings
            // includes it.
            this.mDirtyFlags = 32L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId == 0) {
            return onTitleChanged(fieldId);
        }
        if (localFieldId == 1) {
            return onDescriptionChanged(fieldId);
        }
        if (localFieldId == 2) {
            return onPrimaryTextChanged(fieldId);
        }
        if (localFieldId != 3) {
            return false;
        }
        return onSecondaryTextChanged(fieldId);
    }

    public final boolean onTitleChanged(int fieldId) {
        // Only fieldId 0 marks slot 0 dirty, through bit 1, which executeBindings reads as
        // secondsLeft. Any other id returns false, reporting no change.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    public final boolean onDescriptionChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    public final boolean onPrimaryTextChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    public final boolean onSecondaryTextChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 8;
            }
            return true;
        }
        return false;
    }

    @Override // androidx.databinding.ViewDataBinding
    public void executeBindings() {
        String secondsLeft;
        String tokenLabel;
        String tokenText;
        String countdownText = null;
        long j;
        synchronized (this) {
            // Snapshot and clear under the lock, so a change that lands mid-pass sets a fresh bit
            // for the next pass instead of being wiped.
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        AuthCodeViewModel authCodeViewModel = this.mViewModel;
        // 63 covers all six bits. Example: setViewModel leaves j = 16, which passes the 49, 50, 52
        // and 56 masks, so all four LiveData are fetched from the new model and re-registered.
        if ((63 & j) != 0) {
            if ((j & 49) != 0) {
                LiveData<String> secondsLeftData = authCodeViewModel != null ? authCodeViewModel.getSecondsLeft() : null;
                // Re-registering moves the observer to whatever LiveData the current model
                // returns. Passing null when there is no model drops the old registration.
                updateLiveDataRegistration(0, secondsLeftData);
                secondsLeft = secondsLeftData != null ? secondsLeftData.getValue() : null;
            } else {
                secondsLeft = null;
            }
            if ((j & 50) != 0) {
                LiveData<String> tokenLabelData = authCodeViewModel != null ? authCodeViewModel.getTokenLabel() : null;
                updateLiveDataRegistration(1, tokenLabelData);
                tokenLabel = tokenLabelData != null ? tokenLabelData.getValue() : null;
            } else {
                tokenLabel = null;
            }
            if ((j & 52) != 0) {
                LiveData<String> tokenTextData = authCodeViewModel != null ? authCodeViewModel.getTokenText() : null;
                updateLiveDataRegistration(2, tokenTextData);
                tokenText = tokenTextData != null ? tokenTextData.getValue() : null;
            } else {
                tokenText = null;
            }
            // countdownText starts null, so without a model this pass clears secondaryText.
            if ((j & 56) != 0) {
                LiveData<String> countdownTextData = authCodeViewModel != null ? authCodeViewModel.getCountdownText() : null;
                updateLiveDataRegistration(3, countdownTextData);
                if (countdownTextData != null) {
                    countdownText = countdownTextData.getValue();
                }
            }
        } else {
            secondsLeft = null;
            tokenLabel = null;
            tokenText = null;
        }
        // Each view is written only when its own bit, bit 16 or bit 32 is set, so an update to one
        // LiveData touches only its view.
        if ((j & 52) != 0) {
            TextViewBindingAdapter.setText(this.primaryText, tokenText);
        }
        // tokenLabel becomes the button's content description, not its visible text.
        if ((j & 50) != 0) {
            if (ViewDataBinding.getBuildSdkInt() >= 4) {
                this.actionButton.setContentDescription(tokenLabel);
            }
        }
        // Only a full refresh attaches the listener. The listener reads mViewModel at click time,
        // so replacing the view model needs no reattachment.
        if ((j & 32) != 0) {
            this.actionButton.setOnClickListener(this.mboundView1);
        }
        if ((j & 49) != 0) {
            TextViewBindingAdapter.setText(this.actionButton, secondsLeft);
        }
        if ((j & 56) != 0) {
            TextViewBindingAdapter.setText(this.secondaryText, countdownText);
        }
    }

    public void setViewModel(AuthCodeViewModel authCodeViewModel) {
        // Bit 16 refreshes every view and re-registers all four LiveData against the new model.
        this.mViewModel = authCodeViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 16;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, Object value) {
        if (2 != variableId) {
            return false;
        }
        setViewModel((AuthCodeViewModel) value);
        return true;
    }

    @Override // app.auth.click.ClickListener.ClickHandler
    public final void onClick(int i, View view) {
        // The click id is not checked. With no view model the click does nothing; otherwise the
        // tapped view is passed to copyToken.
        AuthCodeViewModel authCodeViewModel = this.mViewModel;
        boolean hasViewModel = authCodeViewModel != null;
        if (hasViewModel) {
            authCodeViewModel.copyToken(view);
        }
    }
}
