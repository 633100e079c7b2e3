/*
 * Starts the main screen: booking, pickup and menu view models all come from one activity-scoped
 * provider, so the pickup model and the map summary fragment work on this activity's booking
 * model. The map is shown once, the booking loads, and a pairing prompt from the pickup model
 * becomes a dialog whose button runs the prompt's action.
 */
package com.belronex.passengerapp.presentation.main

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.booking.presentation.BookingViewModel
import com.apcurium.MK.CasinoTaxi.R
import com.belronex.passengerapp.presentation.menu.MenuBaseActivity
import core.MapScreen
import core.navigateTo
import navigation.ShowPairingPrompt
import pickup.PickupViewModel
import sidemenu.MenuViewModel

/** The main screen: the map summary, the pickup panel and the side menu. */
class MainActivity : MenuBaseActivity<BookingViewModel>(BookingViewModel::class.java) {
    lateinit var pickupViewModel: PickupViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        menuViewModel = viewModels[MenuViewModel::class.java]
        pickupViewModel = viewModels[PickupViewModel::class.java]
        // Only fine location counts; a coarse-only grant leaves this false. It is set before
        // load() runs.
        viewModel.locationEnabled = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        setContentView(layoutInflater.inflate(R.layout.activity_main, null))
        // Only on first creation; after recreation the fragment manager restores the existing map
        // fragment, so adding another would put a second one in place.
        if (savedInstanceState == null) navigateTo(this, MapScreen)
        pickupViewModel.navigationEvent.observe(this) { event ->
            (event.getContentIfNotHandled() as? ShowPairingPrompt)?.let { prompt ->
                AlertDialog.Builder(this).setMessage(R.string.pairing_prompt)
                    .setPositiveButton(R.string.pair) { _, _ -> prompt.onAction() }.show()
            }
        }
        viewModel.load()
        pickupViewModel.initialize()
        pickupViewModel.showPairingPromptIfNecessary()
    }

    /** The pickup panel's refresh also refreshes the booking (its onRefresh). */
    override fun onResume() {
        super.onResume()
        // This also runs on the first start, right after onCreate's initialize.
        pickupViewModel.refresh()
    }
}
