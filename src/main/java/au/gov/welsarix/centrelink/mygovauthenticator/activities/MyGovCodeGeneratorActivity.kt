/*
 * Hosts the navigation host fragment and drives it from several sources. On creation it applies
 * default preferences, inflates the data-bound layout, wires the toolbar to the NavController,
 * binds the view model and registers for bus events. Bus events lead to the about,
 * acknowledgements and terms screens, hide the keyboard, open links or start the map activity.
 * That map activity returns under request code 4321, and its result decides whether to go to the
 * auth code screen or back to the first splash page. A true result from the view model's enabled
 * check clears the back stack and shows the force-upgrade screen.
 */
package au.gov.welsarix.centrelink.mygovauthenticator.activities

import au.gov.welsarix.centrelink.mygovauthenticator.app.MyGovAuthenticatorApplication
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.setupWithNavController
import androidx.preference.PreferenceManager
import app.di.AppComponentImpl
import app.events.EventBus2
import app.auth.model.AboutEvent
import app.auth.model.AcknowledgementsEvent
import app.auth.model.AuthUrl
import app.auth.model.CloseKeyboardEvent
import app.auth.model.LaunchMapEvent
import app.auth.model.OpenTermsAndConditionsEvent
import au.gov.welsarix.centrelink.mygovauthenticator.viewmodels.MyGovCodeGeneratorViewModel
import com.google.common.eventbus.Subscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MyGovCodeGeneratorActivity : AppCompatActivity() {
	//region Data Members
	private val disposables = CompositeDisposable()

	/**
	 * Assigned in modifyBindingFurther from the app component; onDestroy unregisters with it, so
	 * creation must have reached that point.
	 */
	lateinit var eventBus: EventBus2
	lateinit var viewModelFactory: ViewModelProvider.Factory
	private lateinit var viewModel: MyGovCodeGeneratorViewModel
	/**
	 * Can only be found after setContentView has inflated nav_host_fragment; every event handler
	 * and result callback navigates through it.
	 */
	private lateinit var navController: NavController
	//endregion

	//region AppCompatActivity
	/** Called when the activity is first created. */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val context = this.applicationContext

		// Set the default preferences if no preferences are set already.
		PreferenceManager.setDefaultValues(context, au.gov.welsarix.centrelink.mygovauthenticator.R.xml.preferences, false)

		val activityMyGovCodeGeneratorBinding =
				DataBindingUtil
						.setContentView<ViewDataBinding>(
								this,
								au.gov.welsarix.centrelink.mygovauthenticator.R.layout.activity_my_gov_code_generator
						)

		// Must run after setContentView, because it looks up the toolbar and the nav host inside
		// that layout.
		modifyBindingFurther(activityMyGovCodeGeneratorBinding)
	}

	private fun modifyBindingFurther(binding: ViewDataBinding) {
		val toolbar = binding.root.findViewById<Toolbar>(au.gov.welsarix.centrelink.mygovauthenticator.R.id.toolbar)
		setSupportActionBar(toolbar)

		// Take the event bus and the view model factory from the app component.
		val appComponent = MyGovAuthenticatorApplication.instance.appComponent as AppComponentImpl
		eventBus = appComponent.eventBusProvider.get()
		viewModelFactory = appComponent.viewModelFactoryProvider.get()

		// Get ViewModel
		viewModel = ViewModelProviders.of(this, viewModelFactory).get(MyGovCodeGeneratorViewModel::class.java)
		viewModel.observeLifecycle(this)
		// Bind the view model to the layout variable.
		binding.setVariable(au.gov.welsarix.centrelink.mygovauthenticator.BR.vm, viewModel)
		// Without a lifecycle owner, LiveData used in the layout's binding expressions would not
		// update the views.
		binding.lifecycleOwner = this

		navController = Navigation.findNavController(
				this,
				au.gov.welsarix.centrelink.mygovauthenticator.R.id.nav_host_fragment
		)

		// Top-level destinations get no Up arrow, so the user cannot navigate up from the start,
		// first splash, force-upgrade or auth code screens.
		val topLevelDestinations = setOf(
				au.gov.welsarix.centrelink.mygovauthenticator.R.id.startFragment,
				au.gov.welsarix.centrelink.mygovauthenticator.R.id.splashPage1View,
				au.gov.welsarix.centrelink.mygovauthenticator.R.id.forceUpgradeView,
				au.gov.welsarix.centrelink.mygovauthenticator.R.id.authCodeView
		)
		val appBarConfiguration = AppBarConfiguration(topLevelDestinations)
		toolbar.setupWithNavController(navController, appBarConfiguration)
		// Replaces the click handler installed by setupWithNavController, so the keyboard is
		// hidden before navigating up.
		toolbar.setNavigationOnClickListener {
			hideKeyboard()
			NavigationUI.navigateUp(navController, appBarConfiguration)
		}

		// Registered only after navController and viewModel are set, because the handlers use
		// them.
		eventBus.register(this)

		// The check runs on the io scheduler, and the filter drops false values. Only a true
		// emission calls showForceUpgrade, which moves its navigation to the main thread. Errors
		// are only logged.
		val disposable = viewModel.checkEnabled()
				.subscribeOn(Schedulers.io())
				.filter { it }
				.subscribe({
					showForceUpgrade()
				}, {
					Log.e("MyGovCodeGenActivity", "Encountered an exception while checking for forced upgrade", it)
				})

		disposables.add(disposable)
	}

	override fun onActivityResult(
			requestCode: Int,
			resultCode: Int,
			data: Intent?
	) {
		// 4321 matches the request code passed in handleLaunchMapEvent; other codes go to the
		// superclass.
		if (requestCode == 4321) {
			GlobalScope.launch(Dispatchers.Main) {
				// RESULT_OK (-1) moves on to the auth code view. Code 11 only logs and leaves the
				// stack as it is. Any other code, including RESULT_CANCELED (0), pops back to
				// splashPage1View and keeps it on the stack (inclusive is false).
				when (resultCode) {
					RESULT_OK -> navController.navigate(au.gov.welsarix.centrelink.mygovauthenticator.R.id.action_splashPage3View_to_authCodeView)
					11 -> Log.d("MyGovCodeGenActivity", "Login cancelled")
					else -> navController.popBackStack(au.gov.welsarix.centrelink.mygovauthenticator.R.id.splashPage1View, false)
				}
			}
		} else super.onActivityResult(requestCode, resultCode, data)
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		val menuInflater = this.menuInflater

		// The view model inflates the menu, and its Boolean decides whether the menu is shown.
		return viewModel.onCreateMenu(menuInflater, menu)
	}

	override fun onDestroy() {
		super.onDestroy()

		eventBus.unregister(this)
		disposables.dispose()
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// When the view model returns false, the superclass handles the item, such as home or Up.
		return viewModel.onMenuItemSelected(this, item, this.supportFragmentManager) || super.onOptionsItemSelected(item)
	}

	//endregion

	//region EventBus Callbacks
	@Keep
	@Subscribe
	fun handleAboutEvent(
			@Suppress("UNUSED_PARAMETER")
			aboutEvent: AboutEvent
	) {
		navController.navigate(au.gov.welsarix.centrelink.mygovauthenticator.R.id.action_global_aboutView)
	}

	@Keep
	@Subscribe
	fun handleAcknowledgementsEvent(
			@Suppress("UNUSED_PARAMETER")
			acknowledgementEvent: AcknowledgementsEvent
	) {
		navController.navigate(au.gov.welsarix.centrelink.mygovauthenticator.R.id.action_global_acknowledgementsView)
	}

	@Keep
	@Subscribe
	fun handleCloseKeyboardEvent(
			@Suppress("UNUSED_PARAMETER")
			closeKeyboardEvent: CloseKeyboardEvent
	) {
		hideKeyboard()
	}

	@Keep
	@Subscribe
	fun handleLaunchMapEvent(
			@Suppress("UNUSED_PARAMETER")
			launchMapEvent: LaunchMapEvent
	) {
		// The result comes back to onActivityResult under this same request code.
		startActivityForResult(MapActivity.createIntent(this), 4321)
	}

	@Keep
	@Subscribe
	fun handleOpenLinkEvent(
			authUrl: AuthUrl
	) {
		// If no installed app can handle the URL, nothing happens, instead of startActivity
		// throwing ActivityNotFoundException.
		val intent = Intent(Intent.ACTION_VIEW, Uri.parse(authUrl.url))
		if (intent.resolveActivity(packageManager) != null)
			startActivity(intent)
	}

	@Keep
	@Subscribe
	fun handleOpenTermsAndConditionsEvent(
			@Suppress("UNUSED_PARAMETER")
			openTermsAndConditionsEvent: OpenTermsAndConditionsEvent
	) {
		navController.navigate(au.gov.welsarix.centrelink.mygovauthenticator.R.id.action_global_normalTermsAndConditionsView)
	}
	//endregion

	//region Helpers
	private fun hideKeyboard() {
		// Hops to the main dispatcher so bus events posted from any thread can call it. With no
		// focused view, nothing is hidden.
		GlobalScope.launch(Dispatchers.Main) {
			(getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).let { inputMethodManager ->
				currentFocus?.let { view ->
					inputMethodManager.hideSoftInputFromWindow(
							view.windowToken,
							InputMethodManager.HIDE_NOT_ALWAYS
					)
				}
			}
		}
	}

	private fun showForceUpgrade() {
		GlobalScope.launch(Dispatchers.Main) {
			// popBackStack returns false once nothing more can be popped, so this empty loop
			// clears the whole back stack before the force-upgrade screen is shown.
			while (navController.popBackStack()) {
			}
			navController.navigate(au.gov.welsarix.centrelink.mygovauthenticator.R.id.action_global_forceUpgradeView)
		}
	}
	//endregion
}
