/*
 * Abstract binding base for a single-label item. It exposes the label and holds the
 * ViewModelDependencies item state that LabelBindingImpl copies into it.
 */
package app.auth.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.authcode.ViewModelDependencies;

public abstract class LabelBinding extends ViewDataBinding {
    public final TextView label;

    @Bindable
    public ViewModelDependencies mItemState;

    public LabelBinding(Object obj, View view, int i, TextView textView) {
        super(obj, view, i);
        this.label = textView;
    }
}
