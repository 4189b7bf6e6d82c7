/*
 * Shows the app's third-party library license attributions in a scrolling list. onCreate takes the
 * event bus and view model factory from the application's component and must run first, because
 * createLicense posts to that bus when an asset can't be read. onCreateView then builds one
 * License per library, each reading and reflowing a text file from the app's assets, and hands the
 * list to a LicenseAdapter inside a vertical RecyclerView. onPrepareOptionsMenu leaves the action
 * bar menu empty, even though the fragment declares that it has one.
 */
package au.gov.welsarix.centrelink.mygovauthenticator.fragments

import au.gov.welsarix.centrelink.mygovauthenticator.app.MyGovAuthenticatorApplication
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import au.gov.welsarix.centrelink.mygovauthenticator.R
import au.gov.welsarix.centrelink.mygovauthenticator.viewmodels.MyGovCodeGeneratorViewModel
import app.di.AppComponentImpl
import app.events.EventBus2
import app.auth.model.ErrorDialogEvent
import app.auth.model2.License
import app.help.LicenseAdapter
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

/**
 * A fragment that displays license attributions for the app.
 */
class AcknowledgementsView : Fragment() {

    // The event bus shared with the license adapter and used to report errors.
    lateinit var eventBus: EventBus2

    // The factory used to create [ViewModel] objects.
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Every record is labelled "Apache 2.0" whatever file it reads; only the text comes from
     * licenseFileName.
     */
    fun createLicense(libraryName: String, libraryVersion: String, url: String, licenseFileName: String): License {
        val license = License()
        license.libraryName = libraryName
        license.libraryVersion = libraryVersion
        license.libraryUrl = url
        license.licenseName = "Apache 2.0"

        // Stream the license text from the asset folder.
        val activity = activity
        // With no attached activity there are no assets to open, so the placeholder text is used
        // and nothing is posted to the event bus.
        if (activity == null) {
            license.licenseText = "Failed to load license text"
        } else {
            val licenseText = StringBuilder()
            var reader: BufferedReader? = null
            try {
                reader = BufferedReader(InputStreamReader(activity.assets.open(licenseFileName)))
                var line = reader.readLine()
                var lineNum = 0
                while (line != null) {
                    // A line starting with "%" is kept as written, minus the marker, on a line of
                    // its own, so preformatted parts are not reflowed.
                    if (line.startsWith("%")) {
                        licenseText.append(line.substring(1))
                        licenseText.append("\n")
                    } else {
                        // Trimming drops spaces and control characters at both ends, so a line
                        // holding only tabs counts as blank.
                        val trimmedLine = line.trim { it <= ' ' }
                        // A blank line ends the paragraph: it emits an empty line and resets
                        // lineNum, so the next text line is not prefixed with a space.
                        if (trimmedLine.isEmpty()) {
                            licenseText.append("\n\n")
                            lineNum = 0
                        } else {
                            // Wrapped lines of one paragraph are joined with single spaces, e.g.
                            // "Licensed under" then "the License." gives "Licensed under the
                            // License.".
                            if (lineNum == 0) {
                                licenseText.append(trimmedLine)
                            } else {
                                licenseText.append(" ")
                                licenseText.append(trimmedLine)
                            }

                            lineNum++
                        }
                    }
                    line = reader.readLine()
                }

                license.licenseText = licenseText.toString()
            } catch (e: IOException) {
                Log.e(
                    "AcknowledgementsView",
                    String.format("Encountered an IOException while trying to read file '%1\$s'", licenseFileName),
                    e
                )
                eventBus.post(ErrorDialogEvent())
                license.licenseText = "Failed to load license text"
            } finally {
                try {
                    reader?.close()
                } catch (e: IOException) {
                    Log.e(
                        "AcknowledgementsView",
                        String.format("Failed to close '%1\$s' file.", licenseFileName),
                        e
                    )
                }

            }
        }

        return license
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appComponent = MyGovAuthenticatorApplication.instance.appComponent as AppComponentImpl
        eventBus = appComponent.eventBusProvider.get()
        viewModelFactory = appComponent.viewModelFactoryProvider.get()
        // The returned view model is not kept; the call only creates it, or fetches the existing
        // one, in this fragment's scope.
        ViewModelProviders.of(this, viewModelFactory).get(MyGovCodeGeneratorViewModel::class.java)

        // Let the framework know that this fragment has action bar menus.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_acknowledgements, container, false)
        // The list grows past its starting capacity, since more libraries are added below.
        val licenses = ArrayList<License>(6)
        licenses.add(
            createLicense(
                "Dagger2",
                "2.12",
                "https://google.github.io/dagger/",
                "dagger_license.txt"
            )
        )
        licenses.add(
            createLicense(
                "gson",
                "2.8.2",
                "https://github.com/google/gson",
                "gson_license.txt"
            )
        )
        licenses.add(
            createLicense(
                "Guava",
                "23.2-android",
                "https://github.com/google/guava",
                "apache_20_license.txt"
            )
        )
        licenses.add(
            createLicense(
                "Markwon",
                "2.0.1",
                "https://github.com/noties/Markwon",
                "markwon_license.txt"
            )
        )
        licenses.add(
            createLicense(
                "okhttp3",
                "3.12.6",
                "https://github.com/square/okhttp",
                "okhttp_license.txt"
            )
        )
        licenses.add(
            createLicense(
                "rxAndroid",
                "2.1.1",
                "https://github.com/ReactiveX/RxAndroid",
                "rxandroid_license.txt"
            )
        )
        licenses.add(
            createLicense(
                "RxBinding",
                "2.2.0",
                "https://github.com/JakeWharton/RxBinding",
                "rxbinding_license.txt"
            )
        )
        licenses.add(
            createLicense(
                "rxJava",
                "2.2.6",
                "https://github.com/ReactiveX/RxJava",
                "rxjava_license.txt"
            )
        )

        val adapter = LicenseAdapter(eventBus, licenses)
        val libraries = view.findViewById(R.id.rv_libraries) as RecyclerView
        libraries.adapter = adapter
        // The list is built once and never changed here, so the RecyclerView can skip re-measuring
        // itself when the adapter's data changes.
        libraries.setHasFixedSize(true)

        val layoutManager = LinearLayoutManager(activity)
        libraries.layoutManager = layoutManager
        return view
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Clearing the menu removes any items that were added to it before this fragment, so this
        // screen shows no action bar options.
        menu.clear()
    }
}
