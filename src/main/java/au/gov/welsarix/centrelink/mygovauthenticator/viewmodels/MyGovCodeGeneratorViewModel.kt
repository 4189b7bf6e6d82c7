/*
 * Backs the code generator screen by passing menu handling to an EventHandler. It also passes the
 * enabled and visibility checks to the repository and posts a LaunchMapEvent on the event bus. On
 * resume, a clock sync with the server is launched through ClockSyncCoroutine in viewModelScope.
 * The loadStarted flag guards that launch. The title and visible LiveData are exposed read-only
 * over private mutable holders.
 */
package au.gov.welsarix.centrelink.mygovauthenticator.viewmodels

import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.auth.model.LaunchMapEvent
import app.auth.menu.EventHandler
import app.auth.metadata.AuthAppRepository
import app.auth.metadata.AuthAppRepositoryImpl
import app.authcode.ClockSyncCoroutine
import app.events.EventBus2

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.launch

import java.util.concurrent.atomic.AtomicBoolean

class MyGovCodeGeneratorViewModel(private val context: Context,
                                  val repository: AuthAppRepository,
                                  private val menuHandler: EventHandler,
                                  private val eventBus: EventBus2): ViewModel(), LifecycleObserver {

    private val disposables = CompositeDisposable()
    /**
     * Stays true for the life of this view model once the sync coroutine starts, so it is never
     * reset.
     */
    private val loadStarted = AtomicBoolean(false)
    private val mutableTitle = MutableLiveData<String>()
    private val mutableVisible = MutableLiveData<Boolean>()

    val title: LiveData<String>
        get() {
            return mutableTitle
        }

    val visible: LiveData<Boolean>
        get() {
            return mutableVisible
        }

    /**
     * Also disposes the repository's disposables, which requires an AuthAppRepositoryImpl.
     * Subscriptions it adds there afterwards are disposed at once.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
        (repository as AuthAppRepositoryImpl).disposables.dispose()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Launches only while loadStarted is false, and the flag becomes true only once the
        // launched coroutine runs, which then synchronises the clock with the server.
        if (!loadStarted.get()) {
            // viewModelScope is cancelled when the view model is cleared, which also stops a sync
            // still in progress.
            viewModelScope.launch {
                loadStarted.set(true)
                ClockSyncCoroutine(this@MyGovCodeGeneratorViewModel).run()
            }
        }
    }

    fun checkEnabled(): Observable<Boolean> {
        return repository.fetchMetaData(context)
    }

    fun observeLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    fun onMenuItemSelected(context: Context, item: MenuItem, fm: FragmentManager): Boolean {
        return menuHandler.onItemSelected(context, item, fm)
    }

    fun onCreateMenu(menuInflater: MenuInflater, menu: Menu): Boolean {
        menuHandler.onCreateMenu(menuInflater, menu)
        // Returning true lets the host display the menu that the handler inflated.
        return true
    }

    fun getVisibilityStream(): Single<Boolean> {
        return repository.isKeyStoreReady(context)
    }

    fun publishCodeEvent() {
        // Each call posts a new LaunchMapEvent instance.
        eventBus.post(LaunchMapEvent())
    }
}
