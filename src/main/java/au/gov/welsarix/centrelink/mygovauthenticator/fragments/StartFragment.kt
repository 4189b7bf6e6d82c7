/*
 * Routes the user from the start screen. It subscribes to the view model's visibility stream, read
 * as whether a secret is available, and navigates to the auth code screen or to the first splash
 * page. The subscription is made in onCreate, delivered on the main thread and held in a
 * CompositeDisposable that is cleared in onDestroy. Errors are only logged.
 */
package au.gov.welsarix.centrelink.mygovauthenticator.fragments

import au.gov.welsarix.centrelink.mygovauthenticator.app.MyGovAuthenticatorApplication
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment
import au.gov.welsarix.centrelink.mygovauthenticator.R
import au.gov.welsarix.centrelink.mygovauthenticator.viewmodels.MyGovCodeGeneratorViewModel
import app.di.AppComponentImpl
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class StartFragment : Fragment() {

  private lateinit var viewModel: MyGovCodeGeneratorViewModel
  lateinit var viewModelFactory: ViewModelProvider.Factory
  private val disposables = CompositeDisposable()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    viewModelFactory = (MyGovAuthenticatorApplication.instance.appComponent as AppComponentImpl)
      .viewModelFactoryProvider.get()
    viewModel = ViewModelProviders.of(
      this,
      viewModelFactory
    )
      .get(MyGovCodeGeneratorViewModel::class.java)

    // Subscribing in onCreate ties the subscription to the fragment's lifetime rather than its
    // view's, so it survives view recreation until onDestroy.
    disposables.add(
      viewModel
        .getVisibilityStream()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
          Consumer<Boolean> { secretAvailable -> navigateAfterSecretCheck(secretAvailable) },
          SecretErrorHandler
        )
    )
  }

  override fun onDestroy() {
    // Disposing here stops emissions from reaching navigateAfterSecretCheck once the fragment is
    // destroyed.
    disposables.clear()
    super.onDestroy()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ) =
    inflater.inflate(R.layout.fragment_start, container, false)

  private fun navigateAfterSecretCheck(secretAvailable: Boolean) {
    val navController = NavHostFragment.findNavController(this@StartFragment)
    // Navigating only while startFragment is current stops a second emission from firing an action
    // the new destination lacks, which NavController rejects with an exception. For example, true
    // picks action_startFragment_to_authCodeView and false picks the splashPage1View action.
    if (navController.currentDestination?.id == R.id.startFragment) {
      val descendantId =
        if (secretAvailable) R.id.action_startFragment_to_authCodeView else R.id.action_startFragment_to_splashPage1View

      navController.navigate(descendantId)
    }
  }

  /**
   * An error ends the Rx stream, so after this log no further navigation happens from this
   * subscription.
   */
  private object SecretErrorHandler : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
      Log.e("StartFragment", "Failed to subscribe to secret available", throwable)
    }
  }
}
