/*
 * Runs the screen that shows the current authentication code. It binds AuthCodeViewModel to the
 * layout, animates a progress bar across each code period and turns the bar red as expiry nears.
 * onCreate pulls dependencies from the application component, and onCreateView and onResume rely
 * on them being set by then. onResume subscribes to two view model streams on the IO scheduler and
 * handles their results on the main thread. onPause unregisters from the event bus and disposes
 * those subscriptions, so each resume and pause pair starts and stops one set. A snackbar is shown
 * once, controlled by a shared preference flag.
 */
package au.gov.welsarix.centrelink.mygovauthenticator.fragments

import au.gov.welsarix.centrelink.mygovauthenticator.app.MyGovAuthenticatorApplication
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ProgressBar
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import app.auth.animation.AuthCodeNudge
import app.auth.animation.SlideOutHider
import app.auth.model2.TotpCredentials
import app.di.AppComponentImpl
import app.events.EventBus2
import app.settings.PreferencesManager
import app.totp.ClockSync
import au.gov.welsarix.centrelink.mygovauthenticator.BR
import au.gov.welsarix.centrelink.mygovauthenticator.R
import au.gov.welsarix.centrelink.mygovauthenticator.model.AuthAppMetaData
import au.gov.welsarix.centrelink.mygovauthenticator.viewmodels.AuthCodeViewModel
import au.gov.welsarix.centrelink.mygovauthenticator.viewmodels.MyGovCodeGeneratorViewModel
import dagger.internal.Preconditions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

class AuthCodeView: Fragment() {
    lateinit var eventBus: EventBus2

    lateinit var preferencesManager: PreferencesManager

    lateinit var viewModelFactory: ViewModelProvider.Factory
    lateinit var authCodeViewModel: AuthCodeViewModel

    /**
     * Assigned on every onResume and disposed in onPause, so at most one token subscription is
     * live while the fragment is resumed.
     */
    private var tokenDisposable: Disposable? = null
    private var nearlyExpiredDisposable: Disposable? = null

    private lateinit var progressBar: ProgressBar
    /**
     * Nullable because it is found by id in onCreateView; it is compared with the activity's
     * focused view before a nudge is posted.
     */
    private var tokenLabel: Button? = null
    private var metaDataDisposable: DisposableObserver<AuthAppMetaData>? = null

    // Used to get the appropriate drawable for the progress bar depending on Android version
    private fun loadDrawable(image: Int): Drawable {
        // The two-argument getDrawable with a Theme exists from API 21. Passing null means the
        // drawable is not themed. Older versions fall back to the deprecated one-argument form.
        val drawable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            resources.getDrawable(image, null)
        } else {
            resources.getDrawable(image)
        }

        return drawable
    }

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        // Resolve the dependencies from the app component
        val appComponent = MyGovAuthenticatorApplication.instance.appComponent as AppComponentImpl
        eventBus = appComponent.eventBusProvider.get()
        val providedPreferencesManager = appComponent.appModule.providePreferencesManager()
        // Throws NullPointerException with this message if the module returns null, before the
        // lateinit field is assigned.
        Preconditions.checkNotNull(providedPreferencesManager, "Cannot return null from a non-@Nullable @Provides method")
        preferencesManager = providedPreferencesManager

        viewModelFactory = appComponent.viewModelFactoryProvider.get()

        val myGovCodeGeneratorViewModel = ViewModelProviders.of(this, viewModelFactory).get(MyGovCodeGeneratorViewModel::class.java)

        // Scoping to this fragment returns the same view model instance when the fragment is
        // recreated by a configuration change.
        authCodeViewModel = ViewModelProviders.of(this, viewModelFactory).get(AuthCodeViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Takes in the view you would like to work with but now binds layout to it so it can make use of the UI bindings from the layout
        // at this point it becomes a View instead of ViewGroup
        val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, R.layout.fragment_auth_code, container, false)
        val view = binding.root

        // Binds the AuthCodeViewModel initialised in onCreate to the layout's data binding variable
        binding.setVariable(BR.vm, authCodeViewModel)
        // Lets LiveData-backed bindings update only while the view lifecycle is active and stop
        // when the view is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner

        val snackbar = view.findViewById<View>(R.id.ll_snackbar)
        val context: Context? = context
        // Context is null if the fragment is detached; the snackbar then keeps the visibility set
        // in the layout.
        if (context != null) {
            val sharedPreferences = preferencesManager.getPreferences(context)
            // Default to true to show the snackbar
            if (sharedPreferences.getBoolean("showSnackBar", true)) {
                // Set to false so that the snackbar is only shown the first time
                sharedPreferences.edit().putBoolean("showSnackBar", false).apply()
                snackbar.visibility = View.VISIBLE
                // SlideOutHider runs on the snackbar's message queue after 5000 ms.
                snackbar.postDelayed(SlideOutHider(snackbar), 5000)
            }
        }

        progressBar = view.findViewById(R.id.progress_bar)
        // Progress is measured in milliseconds of the code period, so phase values from the token
        // stream can be used directly.
        progressBar.max = ClockSync.Constants.periodMillis

        // API level dependent loading of the drawable that colours the progress bar
        progressBar.progressDrawable = loadDrawable(R.drawable.progress_bar)
        tokenLabel = view.findViewById(R.id.tokenLabel)

        authCodeViewModel.observeLifecycle(viewLifecycleOwner)
        return view
    }

    override fun onPause() {
        super.onPause()

        // Unregistering from receiving events
        eventBus.unregister(this)

        // Disposing here stops the next onResume from stacking a second subscription on top of a
        // live one.
        metaDataDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }

        tokenDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }

        nearlyExpiredDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Register to receive any events on the event bus
        eventBus.register(this)

        tokenDisposable = authCodeViewModel.tokenStream
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<TotpCredentials>() {
                override fun onNext(authToken: TotpCredentials) {
                    // Animates from the current phase up to the full period over the time left.
                    // For example, with a period of 30000, a phase of 12000 and 18000 ms until the
                    // next step, the bar runs from 12000 to 30000 in 18 seconds.
                    val animation: ObjectAnimator = ObjectAnimator.ofInt(progressBar, "progress", authToken.totpClock.phaseMillis, ClockSync.Constants.periodMillis)
                    animation.interpolator = LinearInterpolator()
                    animation.duration = authToken.totpClock.millisUntilNextStep.toLong()
                    animation.start()
                }

                // Errors are only logged. The stream has then terminated, so the bar stops
                // animating until the next onResume subscribes again.
                override fun onError(e: Throwable) {
                    Log.e(AuthCodeView::class.java.simpleName, "tokenDisposable.onError()", e)
                }

                override fun onComplete() {
                    Log.d(AuthCodeView::class.java.simpleName, "tokenDisposable.onComplete() called")
                }
            })

        // Mapping to a boolean and then applying distinctUntilChanged means the drawable is
        // swapped only on transitions. For example, seconds 7, 6, 5, 4 map to false, false, true,
        // true, which emit just false and then true.
        nearlyExpiredDisposable = authCodeViewModel
            .secondsUntilExpiry()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { secondsRemaining: Int ->
                secondsRemaining <= 5
            }
            .distinctUntilChanged()
            .subscribeWith(object : DisposableObserver<Boolean>() {
                override fun onComplete() {
                    Log.d(AuthCodeView::class.java.simpleName, "nearlyExpiredDisposable.onComplete() called")
                }

                override fun onError(e: Throwable) {
                    Log.e(AuthCodeView::class.java.simpleName, "nearlyExpiredDisposable.onError()", e)
                }

                override fun onNext(isNearlyExpired: Boolean) {
                    if (isNearlyExpired) {
                        // Change progress bar to red when 5 seconds or less left of the 30 second timer
                        progressBar.progressDrawable = loadDrawable(R.drawable.red_progress_bar)
                    } else {
                        // Also runs on the first false emission after each resume, which restores
                        // the normal drawable.
                        progressBar.progressDrawable = loadDrawable(R.drawable.progress_bar)

                        // Only when the token label doesn't already have focus
                        val currentFocus = activity?.currentFocus
                        // The nudge is posted 500 ms later on the label's queue. It is skipped
                        // when the label already has focus or was not found.
                        if (currentFocus != tokenLabel) {
                            tokenLabel?.postDelayed(AuthCodeNudge(this@AuthCodeView), 500)
                        }
                    }
                }
            })
    }
}
