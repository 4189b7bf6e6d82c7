/*
 * Abstract binding base for a three-label list item. It exposes the first, second and third labels
 * and holds a ViewModelDependencies item state for a subclass to bind.
 */
package app.auth.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.authcode.ViewModelDependencies;

public abstract class ItemBinding extends ViewDataBinding {
    public final TextView firstLabel;

    @Bindable
    public ViewModelDependencies mItemState;
    public final TextView secondLabel;
    public final TextView thirdLabel;

    public ItemBinding(Object obj, View view, int i, TextView firstLabel, TextView secondLabel, TextView otherLabel, TextView thirdLabel) {
        super(obj, view, i);
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
    }
}
