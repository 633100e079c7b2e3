/*
 * Runs the main screen under Robolectric with a simulated GPS fix and geocoder answer. It then
 * checks the pickup title, the pin's text, colour and style, error reporting, quote outcomes and
 * tracking distance. Every test starts with user 42 logged in.
 */
package app

import android.Manifest
import android.graphics.drawable.GradientDrawable
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import booking.Address
import booking.Booking
import booking.BookingStep
import booking.Leg
import bookingmap.MarkerStyle
import app.booking.presentation.QuoteSaved
import app.booking.presentation.QuoteUnavailable
import com.apcurium.MK.CasinoTaxi.R
import com.belronex.passengerapp.presentation.main.MainActivity
import core.App
import core.idle
import core.launch
import geo.Coordinates
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BookingTest {
    private val app = RuntimeEnvironment.getApplication() as App

    @Before
    fun logIn() = app.appStore.putString("LOGGED_IN_USER_ID", "42")

    /**
     * Grants fine location, feeds one GPS fix, and makes the geocoder answer with one address at
     * that fix, or with none when address is null.
     */
    private fun device(latitude: Double, longitude: Double, address: String?) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).also { it.latitude = latitude; it.longitude = longitude }
        )
        shadowOf(app.geocoder).setFromLocation(listOfNotNull(address?.let {
            android.location.Address(Locale.US).apply { setAddressLine(0, it); this.latitude = latitude; this.longitude = longitude }
        }))
    }

    /**
     * launch opens the launcher and then the screen it starts; the 1500 ms wait lets location and
     * geocoding results arrive.
     */
    private fun start() = (launch() as MainActivity).also { idle(1500) }

    private fun MainActivity.title() = findViewById<TextView>(R.id.mapSummaryTitle).text.toString()

    private fun MainActivity.pinText() = findViewById<TextView>(R.id.view_map_marker_text).text.toString()

    @Test
    fun pinFollowsTheDeviceAndTheStoredPickupIsKept() {
        device(45.5017, -73.5673, "1 Main St")
        val screen = start()
        assertEquals("1 Main St", screen.title())
        assertEquals("1 Main St", screen.pinText())
        assertNull(screen.viewModel.errorLiveData.value)
        // The pin's background is a GradientDrawable whose colour is compared with the platform's
        // dark green.
        val color = (screen.findViewById<android.view.View>(R.id.view_map_marker_icon_container).background as GradientDrawable).color
        assertEquals(app.getColor(android.R.color.holo_green_dark), color!!.defaultColor)
        // The device moves and the pin button re-centres on the new fix. A fresh start then shows
        // the new address, which proves it was stored.
        device(45.52, -73.6, "2 Side St")
        screen.findViewById<android.view.View>(R.id.mapSummaryPinButton).performClick()
        idle(1500)
        assertEquals("2 Side St", screen.pinText())
        assertEquals("2 Side St", start().title())
        // Moving again before a third start leaves the pin on the stored address rather than on
        // the device.
        device(45.0, -73.0, "3 Far Rd")
        assertEquals("2 Side St", start().pinText())
    }

    @Test
    fun noAddressShowsNotFoundAndTheErrorDialog() {
        // With no geocoded address, the title shows the not-found string, an error dialog opens,
        // and exactly one string event, location_not_found, is tracked.
        device(45.5017, -73.5673, null)
        val screen = start()
        assertEquals(app.getString(R.string.pickup_screen_pin_addressNotFound), screen.title())
        assertNotNull(ShadowDialog.getLatestDialog())
        assertEquals(listOf("location_not_found"), app.tracker.events.filterIsInstance<String>())
    }

    @Test
    fun locationOffCentresTheMapOnTheResources() {
        // No permission or fix is given here, so the map's first centre comes from the coordinates
        // in the resources.
        val state = start().viewModel.findMapLiveData.value!!.content
        assertEquals(Coordinates(45.5017, -73.5673), state.options.coordinates)
    }

    @Test
    fun bookingInProgressIsTrackedWithTheDistanceMoved() {
        device(45.5017, -73.5673, "1 Main St")
        // Builds a picking-up booking whose leg address lies at the given latitude, on the
        // device's longitude.
        fun inProgress(latitude: Double) = Booking(
            leg = Leg(Address(coordinates = Coordinates(latitude, -73.5673))), bookingStep = BookingStep.PICKING_UP
        )
        app.bookingService.bookingInProgress = inProgress(45.5017)
        val screen = start()
        // The first position gives no distance yet.
        assertEquals(null, screen.viewModel.markerLiveData.value!!.trackingDistance)
        app.bookingService.bookingInProgress = inProgress(45.5117)
        screen.viewModel.refresh()
        idle(300)
        // A 0.01° step in latitude is about 1111 m. The distance is therefore checked as 1112
        // within 5, and the pin shows whole metres.
        assertEquals(1112f, screen.viewModel.markerLiveData.value!!.trackingDistance!!, 5f)
        assertEquals("1111 m", screen.pinText())
    }

    @Test
    fun quoteOutcomesWithoutAFix() {
        device(45.5017, -73.5673, "1 Main St")
        val screen = start()
        val location = shadowOf(app.getSystemService(LocationManager::class.java))
        fun quote(): Any {
            // refreshLocation fetches a new quote; the 100 ms wait lets it post.
            screen.viewModel.refreshLocation()
            idle(100)
            return screen.viewModel.quoteStateLiveData.value!!.content
        }
        // A fix with no address gives QuoteSaved; turning GPS off then gives QuoteUnavailable.
        device(47.0, -70.0, null)
        assertEquals(QuoteSaved, quote())
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        assertEquals(QuoteUnavailable, quote())
    }

    @Test
    fun detailsShowWhatTheBookingStepNeeds() {
        val viewModel = start().viewModel
        val place = Address("A", Coordinates(45.5, -73.5))
        // Posts a booking's details and returns the pin they produce.
        fun pin(booking: Booking): bookingmap.MarkerData? {
            viewModel.postBookingDetails(booking, false, null)
            idle()
            return viewModel.markerLiveData.value
        }
        // In the dropping-off step the pin sits on the leg's address. A pickup with a destination
        // gives a mini pin, and a pickup alone gives a regular one.
        assertEquals(place.coordinates, pin(Booking(leg = Leg(place), bookingStep = BookingStep.DROPPING_OFF))!!.coordinates)
        assertEquals(MarkerStyle.MINI, pin(Booking(pickup = place, destination = Address("B")))!!.style)
        assertEquals(MarkerStyle.REGULAR, pin(Booking(pickup = place))!!.style)
    }
}
