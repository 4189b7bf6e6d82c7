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
 * View component responsible for splash screen (Page 1) when the MyGov Authenticator app is first opened
 * This is a very simple view so there is little to no state changes or complicated responsibilities,
 * inherits from android Fragment.
 */
class SplashPage1View: Fragment() {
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
     * Resetting here lets the button navigate again after the user comes back to this page.
     */
    override fun onResume() {
        super.onResume()
        // Reset the lock
        navigationRequested.set(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.fragment_splash_page1, container, false)

        layout.findViewById<View>(R.id.btn_begin).setOnClickListener {
            // Use the lock to only generate one navigation request
            if (navigationRequested.compareAndSet(false, true)) {
                // Only the first click since the last resume gets here. A second navigate with
                // this action from the new destination could throw, because that action would no
                // longer be found.
                findNavController().navigate(R.id.action_splashPage1View_to_splashPage2View)
            }
        }

        return layout
    }
}
