/*
 * Shows the third splash page, whose continue button asks the code-generator view model to publish
 * a code event. onCreate must run first, because it builds the view model from the factory held by
 * the application component. An atomic flag is set on the first tap and cleared in onResume, so
 * each resume lets only one publish through.
 */
package au.gov.welsarix.centrelink.mygovauthenticator.fragments

import au.gov.welsarix.centrelink.mygovauthenticator.app.MyGovAuthenticatorApplication
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import au.gov.welsarix.centrelink.mygovauthenticator.R
import au.gov.welsarix.centrelink.mygovauthenticator.viewmodels.MyGovCodeGeneratorViewModel
import app.di.AppComponentImpl
import java.util.concurrent.atomic.AtomicBoolean

class SplashPage3View : Fragment() {

  private val continueClicked = AtomicBoolean(false)
  private lateinit var viewModel: MyGovCodeGeneratorViewModel
  lateinit var viewModelFactory: ViewModelProvider.Factory

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    viewModelFactory = (MyGovAuthenticatorApplication.instance.appComponent as AppComponentImpl)
      .viewModelFactoryProvider.get()
    // Passing the fragment as owner scopes the view model to this fragment's ViewModelStore, not
    // the activity's.
    viewModel = ViewModelProviders.of(
      this,
      viewModelFactory
    ).get(MyGovCodeGeneratorViewModel::class.java)
  }

  override fun onResume() {
    super.onResume()
    // Re-arms the button, so coming back to this page allows one more publish.
    continueClicked.set(false)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.fragment_splash_page3, container, false)
    view.findViewById<View>(R.id.btn_continue).setOnClickListener {
      // Only the first tap counts until the fragment is resumed again
      if (continueClicked.compareAndSet(false, true)) {
        viewModel.publishCodeEvent()
      }
    }
    return view
  }
}
