/*
 * Robolectric tests of which banners PickupViewModel builds from its delivery, pairing and vehicle
 * answers, which events it posts and in what order, when refresh rebuilds the banners, and when it
 * asks for the pairing prompt. Most tests build the view model through pickup(), whose callbacks
 * append their tag to calls and whose message bus copies every posted event into events. The first
 * test instead launches the main screen and reads the app's tracker.
 */
package pickup

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import banner.RatingBanner
import bookingmode.ImmediateBooking
import com.belronex.passengerapp.presentation.main.MainActivity
import core.App
import core.idle
import core.launch
import core.menuOpen
import events.DeliveryBannerShown
import events.PairBannerShown
import events.PickupRefreshed
import events.RatingBannerClicked
import inprogress.FetchBookingInProgressUseCase
import loadbooking.LoadBookingUseCase
import location.LocationProvider
import messaging.MessageBus
import notification.NotificationBanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import result.Outcome
import settings.SettingsRepository
import tracking.Tracker
import trip.TripRepository
import vehicle.Vehicle

@RunWith(RobolectricTestRunner::class)
class PickupTest {
    /**
     * The cast needs the test application to be App, whose stores, booking service and tracker
     * back every view model here.
     */
    private val app = RuntimeEnvironment.getApplication() as App
    private val calls = mutableListOf<String>()
    private val events = mutableListOf<Any>()

    /**
     * getDeclaredField sees only fields declared on PickupViewModel itself and throws
     * NoSuchFieldException if the name is not there.
     */
    private fun PickupViewModel.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }

    private fun PickupViewModel.banners() = field("banners").get(this) as List<*>

    /**
     * Each answer lambda returns the same Outcome on every call; prompt and vehicle default to
     * Error.
     */
    private fun pickup(
        delivery: Outcome.Of<Boolean>, pair: Outcome.Of<Boolean>, prompt: Outcome.Of<Boolean> = Outcome.Error(),
        vehicle: Outcome.Of<Vehicle> = Outcome.Error(),
    ) =
        PickupViewModel(
            app, PickupSource(), SettingsRepository(app.appStore),
            TripRepository(LoadBookingUseCase(FetchBookingInProgressUseCase(app.bookingService), app.userStore)), Tracker(),
            { delivery }, { pair }, { prompt }, { vehicle }, LocationProvider(app),
            { calls += "retry" }, { calls += "field" }, { calls += "dismiss" }, { calls += "refresh" },
            { calls += "delivery" }, { calls += "pair" }, { calls += "pay" }, { calls += "close" },
            MessageBus().apply { listen { events += it } },
        )

    @Test
    fun mainScreenResolvesBannersAndShowsThePairingPrompt() {
        app.appStore.putBoolean(SettingsRepository.DELIVERY, true)
        app.appStore.putBoolean(SettingsRepository.PAIRING_PROMPT, true)
        val screen = launch() as MainActivity
        idle(300)
        // The tracker holds other events too, so only these three are kept, and the set comparison
        // ignores order and repeats; the pairing banner must not be announced.
        val shown = app.tracker.events.filter { it == DeliveryBannerShown || it == PairBannerShown || it == PickupRefreshed }
        assertEquals(setOf(DeliveryBannerShown, PickupRefreshed), shown.toSet())
        // There are two banners although only one was announced, because, as the next test shows,
        // disabled banners stay in the list.
        assertEquals(2, screen.pickupViewModel.banners().size)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(300)
        assertTrue(menuOpen(screen))
    }

    @Test
    fun bannersAreAnnouncedInOrderAndErrorsCountAsDisabled() {
        val both = pickup(Outcome.Success(true), Outcome.Success(true)).apply { initialize() }
        idle(300)
        assertEquals(listOf(DeliveryBannerShown, PairBannerShown), events)
        assertTrue(both.banners().all { (it as banner.Banner).isEnabled })
        events.clear()
        // An Error delivery answer behaves like Success(false): no announcement and a disabled
        // banner.
        val none = pickup(Outcome.Error(), Outcome.Success(false)).apply { initialize() }
        idle(300)
        assertEquals(emptyList<Any>(), events)
        assertEquals(listOf(false, false), none.banners().map { (it as banner.Banner).isEnabled })
        val rated = pickup(Outcome.Error(), Outcome.Error(), vehicle = Outcome.Success(Vehicle(null, 1L))).apply { initialize() }
        idle(300)
        val rating = rated.banners().first() as RatingBanner
        rating.onClicked()
        rating.onDismissed(NotificationBanner.DismissEvent.TIMED_OUT)
        rating.onDismissed(NotificationBanner.DismissEvent.USER_DISMISSED)
        idle(300)
        // Neither the Error answers nor the two dismissals post anything; only the click does.
        assertEquals(listOf(RatingBannerClicked), events)
        // Across the click and both dismissals exactly the dismiss and retry callbacks run, and
        // sorting frees the check from their order. Because calls is never cleared, this also
        // proves the earlier view models ran no callback.
        assertEquals(listOf("dismiss", "retry"), calls.sorted())
    }

    @Test
    fun refreshResolvesBannersAgainOnlyForAnImmediateBooking() {
        // Before bookingMode is set, refresh posts PickupRefreshed and runs the refresh callback
        // but builds no banners.
        val viewModel = pickup(Outcome.Success(true), Outcome.Success(false))
        viewModel.refresh()
        idle(300)
        assertEquals(listOf<Any>(PickupRefreshed), events)
        assertEquals(listOf("refresh"), calls)
        assertEquals(0, viewModel.banners().size)
        // bookingMode is private, so reflection sets ImmediateBooking; the same refresh then
        // builds both banners.
        viewModel.field("bookingMode").set(viewModel, ImmediateBooking)
        viewModel.refresh()
        idle(300)
        assertEquals(2, viewModel.banners().size)
    }

    @Test
    fun pairingPromptOnlyWhenNeeded() {
        // Only Success(true) may produce a navigation event, so false and Error must leave it
        // null, and the true case's ShowPairingPrompt action must run the pair callback.
        for (answer in listOf(Outcome.Success(false), Outcome.Error())) {
            val viewModel = pickup(Outcome.Error(), Outcome.Error(), answer).apply { showPairingPromptIfNecessary() }
            idle(300)
            assertNull(viewModel.navigationEvent.value)
        }
        val viewModel = pickup(Outcome.Error(), Outcome.Error(), Outcome.Success(true)).apply { showPairingPromptIfNecessary() }
        idle(300)
        (viewModel.navigationEvent.value!!.content as navigation.ShowPairingPrompt).onAction()
        idle(300)
        assertEquals(listOf("pair"), calls)
    }
}
