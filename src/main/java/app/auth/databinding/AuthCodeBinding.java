/*
 * Declares the typed binding for the authentication-code screen. The subclass passes the layout's
 * views into the constructor, which exposes the action button and the primary and secondary text
 * views as fields. The bindable view model field is what the subclass reads on each rebind.
 */
package app.auth.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import au.gov.welsarix.centrelink.mygovauthenticator.viewmodels.AuthCodeViewModel;

import com.google.android.material.button.MaterialButton;

public abstract class AuthCodeBinding extends ViewDataBinding {
    public final MaterialButton actionButton;
    public final TextView primaryText;
    public final TextView secondaryText;

    /**
     * Read by the subclass during executeBindings. Assign it through the subclass's setViewModel,
     * because a plain field write neither raises a dirty flag nor requests a rebind.
     */
    @Bindable
    public AuthCodeViewModel mViewModel;

    public AuthCodeBinding(Object obj, View view, int i, ConstraintLayout footerLayout, ConstraintLayout progressLayout, ConstraintLayout instructionsLayout, ImageView logoImage, ImageView tickImage, LinearLayout snackbarLayout, ProgressBar progressBar, TextView primaryText, Guideline progressLeft, Guideline progressRight, MaterialButton actionButton, AppCompatTextView doNotDeleteText, TextView nowSetUpText, TextView oneText, TextView paragraph1Text, TextView paragraph2Text, TextView paragraph3Text, TextView secondaryText, TextView securedByText, TextView threeText, TextView twoText, TextView useThisCodeText) {
        super(obj, view, i);
        this.primaryText = primaryText;
        this.actionButton = actionButton;
        this.secondaryText = secondaryText;
    }
}
