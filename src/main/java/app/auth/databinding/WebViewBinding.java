/*
 * Abstract binding base for the web view screen. It exposes a container view, a progress bar and
 * the MyGovWebView, whose visibilities the subclass switches from the bindable BrowserState model.
 */
package app.auth.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.authcode.BrowserState;

import au.gov.welsarix.centrelink.mygovauthenticator.map.auth.MyGovWebView;

public abstract class WebViewBinding extends ViewDataBinding {
    public final View container;

    @Bindable
    public BrowserState mModel;
    public final ProgressBar progressBar;
    public final MyGovWebView webView;

    public WebViewBinding(Object obj, View view, int i, View container, ProgressBar progressBar, MyGovWebView myGovWebView) {
        super(obj, view, i);
        this.container = container;
        this.progressBar = progressBar;
        this.webView = myGovWebView;
    }
}
