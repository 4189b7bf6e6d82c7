/*
 * Abstract binding base for the modal dialog layout. Its constructor takes the dialog's views but
 * exposes none as fields.
 */
package app.auth.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class DialogBinding extends ViewDataBinding {
    public DialogBinding(Object obj, View view, int i, LinearLayout buttonsLayout, View divider, TextView bodyText, TextView imageText, TextView titleText) {
        super(obj, view, i);
    }
}
