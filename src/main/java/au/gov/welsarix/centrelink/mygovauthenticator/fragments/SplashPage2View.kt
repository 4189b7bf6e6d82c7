package au.gov.welsarix.centrelink.mygovauthenticator.fragments

import au.gov.welsarix.centrelink.mygovauthenticator.app.MyGovAuthenticatorApplication
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import app.di.AppComponentImpl
import au.gov.welsarix.centrelink.mygovauthenticator.R
import au.gov.welsarix.centrelink.mygovauthenticator.viewmodels.MyGovCodeGeneratorViewModel
import java.util.concurrent.atomic.AtomicBoolean

/**
 * View component responsible for splash screen (Page 2) when the MyGov Authenticator app is first opened
 * This is a very simple view so there is little to no state changes or complicated responsibilities,
 * inherits from android Fragment.
 */
class SplashPage2View: Fragment() {
    lateinit var viewModelFactory: ViewModelProvider.Factory

    // Prevents quick repeated clicks from triggering more than one navigation action
    val navigationRequested = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory must be set before ViewModelProviders.of uses it on the next line.
        viewModelFactory = (MyGovAuthenticatorApplication.instance.appComponent as AppComponentImpl).viewModelFactoryProvider.get()

        val entryViewModel = ViewModelProviders.of(this, viewModelFactory).get(MyGovCodeGeneratorViewModel::class.java)
    }

    /**
     * Resetting here re-enables the button when the user comes back to this page from page 3.
     */
    override fun onResume() {
        super.onResume()
        // Reset the lock
        navigationRequested.set(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.fragment_splash_page2, container, false)

        layout.findViewById<View>(R.id.btn_continue).setOnClickListener {
            // Use the lock to only generate one navigation request
            if (navigationRequested.compareAndSet(false, true)) {
                // Only the first click since the last resume gets here. A repeated navigate would
                // run from page 3, where this action could be missing, and throw.
                findNavController().navigate(R.id.action_splashPage2View_to_splashPage3View)
            }
        }

        return layout
    }
}
