package au.gov.welsarix.centrelink.mygovauthenticator.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import au.gov.welsarix.centrelink.mygovauthenticator.R

/** Tells the user that this version of the app is no longer supported and must be updated. */
class ForceUpgradeView : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_force_upgrade, container, false)
}
