/*
 * Abstract binding base with no exposed views, holding only a HelpItem view state as its bindable
 * variable.
 */
package app.auth.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.authcode.HelpItem;

public abstract class ScreenBinding extends ViewDataBinding {

    @Bindable
    public HelpItem mViewState;

    public ScreenBinding(Object obj, View view, int i) {
        super(obj, view, i);
    }
}
