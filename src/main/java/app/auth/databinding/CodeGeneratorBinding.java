/*
 * Declares the typed binding for the code-generator screen, exposing the content frame and the
 * toolbar that the subclass updates from the bindable MyGovCodeGeneratorViewModel.
 */
package app.auth.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import au.gov.welsarix.centrelink.mygovauthenticator.viewmodels.MyGovCodeGeneratorViewModel;

public abstract class CodeGeneratorBinding extends ViewDataBinding {

    public final FrameLayout frame;

    /**
     * Assign it through setViewModel in the subclass so a rebind is scheduled.
     */
    @Bindable
    public MyGovCodeGeneratorViewModel mViewModel;

    public final Toolbar toolbar;

    public CodeGeneratorBinding(Object obj, View view, int i, FrameLayout frameLayout, FrameLayout toolbarFrame, Toolbar toolbar) {
        super(obj, view, i);
        this.frame = frameLayout;
        this.toolbar = toolbar;
    }
}
