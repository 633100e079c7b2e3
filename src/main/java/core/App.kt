/*
 * Wires the app together. App keeps one per-process instance of the stores, booking server,
 * geocoder, pickup source, tracker and message bus, and AppViewModelFactory builds every view
 * model from them for one activity. Screens ask through a ViewModelProvider on the activity, so
 * all of them on that activity get the same view model instances, and one view model can fetch
 * another through the same provider inside create.
 */
package core

import addressselection.AddressSelectionEvents
import android.app.Application
import android.content.Intent
import android.location.Geocoder
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.booking.presentation.BookingViewModel
import app.navigation.IntentNavigationProvider
import app.prefs.AppPreferenceStore
import app.prefs.UserPreferenceStore
import com.apcurium.MK.CasinoTaxi.R
import com.belronex.passengerapp.presentation.main.MainActivity
import geo.Coordinates
import geocode.GeocodeUseCase
import historylist.HistoryListViewModel
import inprogress.FetchBookingInProgressUseCase
import intent.ExtrasSource
import intent.UriSource
import launcher.LauncherViewModel
import loadbooking.LoadBookingUseCase
import location.LocationNotFoundUseCase
import location.LocationProvider
import messaging.MessageBus
import navigation.EXTRA_NAVIGATION_PARAMS
import navigation.NavigationParams
import navigator.Navigator
import onboarding.OnboardingViewModel
import pickup.PickupSource
import pickup.PickupViewModel
import quote.FetchQuoteUseCase
import rating.HistoryRatingViewModel
import rating.PlayStoreRatingViewModel
import savebooking.SaveBookingUseCase
import savedstate.SavedState
import service.BookingService
import settings.SettingsRepository
import sidemenu.MenuViewModel
import sidemenu.OpenDrawer
import tracking.Tracker
import trip.TripRepository
import usecase.UseCase
import util.Event
import vehicletype.VehicleTypeSource

/** The app-wide parts: its stores, the booking server, the message bus and the tracker that listens to it. */
class App : Application() {
    /**
     * Lazy, because packageName and the context are not yet usable while the Application object is
     * being constructed.
     */
    val appStore by lazy { AppPreferenceStore(packageName, this) }
    /**
     * Built from appStore, so its first access also creates appStore.
     */
    val userStore by lazy { UserPreferenceStore(appStore, packageName, this) }
    val bookingService by lazy {
        // The default point comes from two string resources parsed as numbers; a non-numeric value
        // throws NumberFormatException on first access.
        BookingService(Coordinates(getString(R.string.latitude).toDouble(), getString(R.string.longitude).toDouble()))
    }
    val geocoder by lazy { Geocoder(this) }
    /**
     * Eager and shared: the booking and pickup view models both receive this same instance.
     */
    val pickupSource = PickupSource()
    val tracker = Tracker()
    /**
     * tracker must stay declared above: initialisers run in order and the bound reference
     * tracker::track reads it here. Every message sent on the bus is thereby also tracked.
     */
    val messageBus = MessageBus().apply { listen(tracker::track) }
}

/** The composition root: every view model of the given activity, with its collaborators. */
class AppViewModelFactory(private val activity: FragmentActivity) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Each create call builds fresh use cases, so booking and pickup view models get separate
        // LoadBookingUseCase instances over the same service and store.
        val app = activity.application as App
        // A provider on the same activity shares its store, so a lookup inside create returns the
        // existing instance or first builds it through this factory.
        val viewModels = ViewModelProvider(activity, this)
        val fetchInProgress = FetchBookingInProgressUseCase(app.bookingService)
        val loadBooking = LoadBookingUseCase(fetchInProgress, app.userStore)
        return when (modelClass) {
            LauncherViewModel::class.java -> LauncherViewModel(
                IntentNavigationProvider(UriSource(activity.intent), ExtrasSource(activity.intent))
            ) { screen, params: NavigationParams? ->
                activity.startActivity(Intent(activity, screen).putExtra(EXTRA_NAVIGATION_PARAMS, params))
                // Finishing removes the launcher, so Back from the opened screen does not return
                // to it.
                activity.finish()
            }
            // Continuing from onboarding opens the main screen without extras and closes
            // onboarding.
            OnboardingViewModel::class.java -> OnboardingViewModel(app, SavedState(activity.intent.extras)) {
                activity.startActivity(Intent(activity, MainActivity::class.java))
                activity.finish()
            }
            MenuViewModel::class.java -> MenuViewModel(app, app.appStore, app.tracker)
            HistoryListViewModel::class.java -> HistoryListViewModel(app)
            HistoryRatingViewModel::class.java -> HistoryRatingViewModel(app)
            PlayStoreRatingViewModel::class.java -> PlayStoreRatingViewModel(app)
            BookingViewModel::class.java -> {
                // lateinit lets the callbacks below reach the model they are passed to; they read
                // booking only when called, so none may run inside the constructor.
                lateinit var booking: BookingViewModel
                booking = BookingViewModel(
                    app, SavedState(activity.intent.extras),
                    onNavigate = { params ->
                        (params as? NavigationParams.BookingParams)?.bookingId?.let { navigateTo(activity, RatingScreen(it)) }
                    },
                    bookingService = app.bookingService,
                    pickupSource = app.pickupSource,
                    fetchBookingInProgressUseCase = fetchInProgress,
                    loadBookingUseCase = loadBooking,
                    saveBookingUseCase = SaveBookingUseCase(app.userStore),
                    locationNotFoundUseCase = LocationNotFoundUseCase(app.tracker),
                    fetchQuoteUseCase = FetchQuoteUseCase(LocationProvider(app), app.bookingService),
                    geocodeUseCase = GeocodeUseCase(app.geocoder),
                    tracker = app.tracker,
                    navigator = Navigator(),
                    onRetry = { booking.load() },
                    onComplete = { activity.finish() },
                    onCancel = { booking.postClose() },
                    vehicleTypeSource = VehicleTypeSource(),
                    addressSelectionEvents = AddressSelectionEvents(),
                    messageSender = app.messageBus,
                )
                booking
            }
            PickupViewModel::class.java -> {
                // Fetched first so the pickup callbacks drive the activity's shared booking model,
                // creating it if it does not exist yet.
                val booking = viewModels[BookingViewModel::class.java]
                // postValue lets this run from any thread. Delivery, pair and pay clicks all share
                // it, so each simply opens the side drawer.
                val openMenu: suspend () -> Unit = { viewModels[MenuViewModel::class.java].drawerEvent.postValue(Event(OpenDrawer)) }
                val settings = SettingsRepository(app.appStore)
                val trips = TripRepository(loadBooking)
                PickupViewModel(
                    app, app.pickupSource, settings, trips, app.tracker,
                    isDeliveryEnabled = UseCase { settings.isEnabled(SettingsRepository.DELIVERY) },
                    isPairEnabled = UseCase { settings.isEnabled(SettingsRepository.PAIR) },
                    isPairingPromptNeeded = UseCase { settings.isEnabled(SettingsRepository.PAIRING_PROMPT) },
                    vehicleFlow = UseCase { trips.ratedVehicle() },
                    locationFlow = LocationProvider(app),
                    onRetry = { booking.load() },
                    onAddressFieldChanged = { booking.postCurrentBooking() },
                    onDismiss = { booking.postClose() },
                    onRefresh = { booking.refresh() },
                    onDeliveryAction = openMenu,
                    onPairClicked = openMenu,
                    onPayClicked = openMenu,
                    onCloseClicked = { booking.postClose() },
                    messageBus = app.messageBus,
                )
            }
            else -> throw IllegalArgumentException("No view model $modelClass")
        } as T
    }
}
