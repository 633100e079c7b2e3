/*
 * Shows the booking's map summary: it takes the booking view model shared on the activity,
 * observes its pin, title, progress, error and drawer outputs, and turns the booking's pin data
 * into the marker view's own MarkerData.
 */
package mapsummary

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.booking.presentation.BookingViewModel
import bookingmap.MarkerStyle
import com.apcurium.MK.CasinoTaxi.R
import com.belronex.passengerapp.presentation.map.MapMarkerView
import core.AppViewModelFactory
import marker.MarkerData
import marker.MarkerType

/** The main screen's map summary: the booking's pin with its title, loading state and errors. */
open class MapSummaryFragment : Fragment(R.layout.fragment_map_summary) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to the activity, so this is the instance MainActivity and the pickup view model
        // also use.
        val viewModel = ViewModelProvider(requireActivity(), AppViewModelFactory(requireActivity()))[BookingViewModel::class.java]
        val title = view.findViewById<TextView>(R.id.mapSummaryTitle)
        val pin = view.findViewById<MapMarkerView>(R.id.mapSummaryPin)
        val loading = view.findViewById<View>(R.id.mapSummaryLoading)
        val pinButton = view.findViewById<Button>(R.id.mapSummaryPinButton)
        viewModel.markerLiveData.observe(viewLifecycleOwner) { pin.setMarker(it?.let(::toMarker)) }
        viewModel.locationTitleLiveData.observe(viewLifecycleOwner) { title.text = it }
        viewModel.inProgressLiveData.observe(viewLifecycleOwner) {
            // One flag drives both the loading view and the pin's loading state.
            loading.isVisible = it
            pin.setMarkerLoading(it)
        }
        viewModel.errorDialogLiveData.observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.let { AlertDialog.Builder(requireContext()).setMessage(R.string.error_dialog_message).show() }
        }
        viewModel.drawerStateLiveData.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { state ->
                pinButton.isVisible = state.pinButtonVisible
                pinButton.setOnClickListener { state.onClick() }
            }
        }
    }

    /** The ETA colour (overrideColor) wins over the pin's theme colour; a tracking pin shows its distance. */
    private fun toMarker(marker: bookingmap.MarkerData) = MarkerData(
        label = marker.label ?: marker.trackingDistance?.let { getString(R.string.tracking_distance, it) },
        isCompact = marker.style == MarkerStyle.MINI,
        backgroundColorAttr = marker.colorAttr.takeIf { marker.overrideColor == null },
        backgroundColorRes = marker.overrideColor ?: marker.colorRes,
        textColorAttr = marker.contentColorAttr,
        textColorRes = marker.contentColorRes,
        iconDrawable = marker.drawable,
        type = if (marker.style == MarkerStyle.MINI) MarkerType.MINI else MarkerType.REGULAR,
    )
}
