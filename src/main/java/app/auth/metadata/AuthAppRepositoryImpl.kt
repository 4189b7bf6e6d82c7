/*
 * Holds the authenticator's key store check, remote metadata fetch and network time sync.
 * fetchMetaData first emits any metadata stored locally. It then runs RemoteMetaDataFetcher under
 * a retry policy built from RetryCounter, RetryErrorLogger and RetryDelayFunction, parses the JSON
 * with MetaDataParser and pushes the result into a BehaviorSubject that callers see as a stream of
 * update-required flags. RemoteMetaDataFetcher reads the public httpClient, urlGenerator and
 * preferencesManager from this class, and it writes the fetched JSON back under the key
 * fetchMetaData reads. syncNetworkTime fetches and parses server time and hands the offset to
 * applyTimeCorrection, which saves it through the clock.
 */
package app.auth.metadata

import android.content.Context
import android.util.Log
import au.gov.welsarix.centrelink.mygovauthenticator.app.MyGovAuthenticatorApplication
import au.gov.welsarix.centrelink.mygovauthenticator.model.AuthAppMetaData
import app.keystore.KeyStoreManager
import app.repository.DataRepository
import app.settings.ConfigProvider
import app.settings.PreferencesManager
import app.settings.UrlGenerator
import app.totp.ClockSync
import app.totp.NetworkTimeFetcher
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.SingleSubject
import okhttp3.OkHttpClient
import org.reactivestreams.Publisher
import java.io.Serializable
import java.text.NumberFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AuthAppRepositoryImpl(
    private val totpClock: ClockSync,
    private val networkTimeProvider: NetworkTimeFetcher,
    val httpClient: OkHttpClient,
    val preferencesManager: PreferencesManager,
    val urlGenerator: UrlGenerator,
    private val dataRepository: DataRepository,
    private val keyStoreManager: KeyStoreManager,
    private val timeServerResponseParser: ConfigProvider
) : AuthAppRepository
{
    /** The collection of subscriptions that the repository has open. */
    val disposables = CompositeDisposable()

    // Completes once, from an IO coroutine, with true only if a shared secret is stored and the
    // key store file exists for this context; otherwise it completes with false.
    override fun isKeyStoreReady(context : Context) : Single<Boolean>
    {
        // A SingleSubject keeps its value, so callers that subscribe after the coroutine has
        // finished still receive the result.
        val singleSubject : SingleSubject<Boolean> = SingleSubject.create()

        GlobalScope.launch(Dispatchers.IO) {
            val retval = dataRepository.hasSharedSecret()

            val keyStoreReady : Boolean

            if (retval)
            {
                if (!keyStoreManager.keyStoreExists(context))
                {
                    // If the shared secret is found, but the keystore file isn't,
                    // reset the state of the Authenticator app
                    Log.e("DefaultMyGovRepo", "KeyStore file is missing")
                    // With the secret cleared, later calls see no secret and report false without
                    // checking the file again.
                    dataRepository.clearSharedSecret()
                    keyStoreReady=false
                }
                else
                {
                    keyStoreReady=true
                }
            }
            else
            {
                keyStoreReady=false
            }

            singleSubject.onSuccess(keyStoreReady)
        }

        return singleSubject
    }


    override fun fetchMetaData(context: Context): Observable<Boolean>
    {
        // This is a special case of Rx.  We need to use a BehaviorSubject so that any new
        // subscribers will get the last local value *and* any subsequent remote values.
        // Without that, subscribers who join after the network fetch has completed will end up
        // with nothing.
        val subject: BehaviorSubject<AuthAppMetaData> = BehaviorSubject.create()

        // First, check to see if the local metadata is present.
        val prefs = preferencesManager.getPreferences(context)
        // This key holds the JSON that RemoteMetaDataFetcher saved on an earlier successful fetch;
        // null means nothing has been stored yet.
        val str = prefs.getString("remoteConfigData", null)

        if (str == null)
        {
            Log.d("DefaultMyGovRepo", "No local metadata was found.")
        }
        else
        {
            Log.d("DefaultMyGovRepo", String.format("Local metadata found: '%1\$s'", str))
            val oldMetaData = AuthAppMetaData.Factory.parse(str)

            subject.onNext(oldMetaData)
        }
        // Now fetch the remote metadata
        val singleOutput = Single.fromCallable(RemoteMetaDataFetcher(this, context))

        // Each fetch error goes to RetryCounter. Errors 1 to 4 wait 2, 4, 6 and 8 seconds (attempt
        // × 2) and then resubscribe, which calls the fetcher again. The fifth error is passed on,
        // so at most five fetches run.
        val f1 = singleOutput.toFlowable().retryWhen(RetryFunctionAdapter(retryHandler))

        // singleOrError turns the retried Flowable back into a Single, and MetaDataParser then
        // turns its JSON string into AuthAppMetaData.
        val flowableMap = f1.singleOrError().map(MetaDataParser)

        // The remote result, or the last error after all retries, goes into the subject. An error
        // terminates it, so later subscribers receive only that error and not the local value.
        val disposable = flowableMap.subscribe(OnNextConsumer(subject), OnErrorConsumer(subject))

        // Kept so that the pending fetch and its retry delays can be disposed together with the
        // repository's other subscriptions.
        disposables.add(disposable)

        // hide keeps callers from casting back to the subject. Each metadata value becomes an
        // isUpdateRequired flag, so a stored copy followed by a fresh fetch gives two flags.
        return subject.hide().map(ConfigMapper(context))
    }

    // Saves a new clock offset only if it differs from the saved one in whole seconds, and ensures
    // the application is initialized in either case.
    fun applyTimeCorrection(timeCorrectionMillis: Long) {

        Log.i("DefaultMyGovRepo", "timeCorrectionMillis = $timeCorrectionMillis")

        val oldTimeCorrectionMillis = totpClock.loadTimeCorrection()

        val numberFormat = NumberFormat.getNumberInstance()
        Log.d("TotpClock", "Obtained new time correction: ${numberFormat.format(timeCorrectionMillis)} ms, old time correction: ${numberFormat.format(oldTimeCorrectionMillis)} ms")

        // Integer division truncates toward zero. Old 1,500 ms and new 1,900 ms both give 1, so
        // nothing changes. Old 900 ms and new 1,100 ms give 0 and 1, so the new value is saved.
        // Any value from -999 to 999 gives 0.
        if (oldTimeCorrectionMillis / 1000L != timeCorrectionMillis / 1000L) {
            totpClock.timeCorrection = timeCorrectionMillis
            // Set both on the clock field and in its preferences under timeCorrectionMillis, so
            // the in-memory value and the stored one match.
            totpClock.preferences.edit().putLong("timeCorrectionMillis", timeCorrectionMillis).apply()
        } else {
            Log.d("TotpClock", "existing delta is close enough")
        }
        MyGovAuthenticatorApplication.instance.ensureInitialized()
    }

    // Returns false on any exception from fetching or parsing, and the saved offset is left
    // unchanged in that case.
    override fun syncNetworkTime(): Boolean {
        val network = try {
            networkTimeProvider.fetchRawTime()
        }
        catch (e : Throwable) {
            Log.e("DefaultMyGovRepo", "Failed to check network time ${e.message}")
            return false
        }

        try {
            val correctedTime = timeServerResponseParser.parseServerTime(network)

            // The offset is server time minus device time. A server at 1,000,005,000 ms against a
            // device at 1,000,000,000 ms gives +5,000 ms.
            applyTimeCorrection(correctedTime - System.currentTimeMillis())

            Log.d("DefaultMyGovRepo", "synchronisation complete")

            return true
        }
        catch (e: Throwable) {
            Log.e("DefaultMyGovRepo", "Failed to check network time ${e.message}")
            return false
        }
    }

    // Maps each metadata value to whether the app needs an update, using the context that was
    // passed to fetchMetaData.
    private class ConfigMapper(private val context: Context) : Function<AuthAppMetaData, Boolean>
    {
        @Throws(Exception::class)
        override fun apply(metaData: AuthAppMetaData): Boolean {
            return metaData.isUpdateRequired(context)
        }
    }

    // Turns the stream of fetch errors into the signal retryWhen uses: each item it emits triggers
    // a resubscription, and an error ends the retries.
    private object RetryCounter : Function1<Flowable<Throwable>, Flowable<Serializable>>
    {
        override fun invoke(errors : Flowable<Throwable>) : Flowable<Serializable>
        {
            // range(1, numRetries + 1) emits 1 to 5, so zipWith gives the first five errors
            // attempt numbers 1 to 5. RetryDelayFunction turns attempt 5 into the final error.
            val numRetries=4
            val firstAttempt=1

            // Pair each error with its attempt number, then delay or fail.
            val f : Flowable<Serializable> =
                    errors
                    .zipWith(Observable.range(firstAttempt, numRetries+firstAttempt).toFlowable(BackpressureStrategy.BUFFER), RetryErrorLogger)
                    .flatMap(RetryDelayFunction)
            return f
        }
    }

    /**
     * Lets the Kotlin retry handler serve as the function retryWhen takes.
     */
    private class RetryFunctionAdapter(private val handler: Function1<Flowable<Throwable>, Flowable<Serializable>>) : Function<Flowable<Throwable>, Publisher<*>>
    {
        override fun apply(errors: Flowable<Throwable>): Publisher<*> = handler(errors)
    }

    private class OnNextConsumer(private val subject: BehaviorSubject<AuthAppMetaData>) : Consumer<AuthAppMetaData>
    {
        override fun accept(metaData: AuthAppMetaData) = subject.onNext(metaData)
    }

    private class OnErrorConsumer(private val subject: BehaviorSubject<AuthAppMetaData>) : Consumer<Throwable>
    {
        override fun accept(error: Throwable) = subject.onError(error)
    }

    // Although it is declared below fetchMetaData, property initializers run during construction,
    // so this is set before any method can use it.
    private val retryHandler : Function1<Flowable<Throwable>, Flowable<Serializable>> = RetryCounter
}
