/*
 * Drives a booking map screen: it loads a saved or empty booking, turns pickup coordinates into an
 * address, fetches a colour from the booking service, and publishes pins, loading flags, errors
 * and drawer actions through LiveData. load() asks loadBookingUseCase for the booking and posts
 * its details, and may call fetchQuote, which can call fetchLocationForCoordinates to geocode a
 * spot and save the result as the pickup. Every path reads and mutates the shared `booking` and
 * `overrideColor` fields. Each background job is kept in a field and cancelled before it is
 * relaunched, so only the latest request of a kind runs. Work runs on Dispatchers.Default, so
 * observers are updated with postValue.
 */
@file:OptIn(InternalCoroutinesApi::class)

package app.booking.presentation

import android.app.Application
import androidx.appcompat.widget.l_2
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.stripe.android.R as StripeR
import com.apcurium.MK.CasinoTaxi.R
import bookingmap.BookingDetails
import bookingmap.DetailsOptions
import bookingmap.MapState
import bookingmap.MarkerData
import bookingmap.MarkerStyle
import pickup.AddressItem
import pickup.PickupSource
import pickup.SelectedAddress
import event.Event
import navigation.NavigationParams
import navigation.VehicleTypeSelection
import geo.Coordinates
import booking.Booking
import booking.BookingStep
import result.Outcome
import result.Result
import viewmodel.BaseViewModel
import viewmodel.getDrawable
import viewmodel.getString
import viewmodel.sendMessage
import service.BookingService
import inprogress.FetchBookingInProgressUseCase
import loadbooking.LoadBookingUseCase
import savebooking.SaveBookingUseCase
import location.LocationNotFoundUseCase
import quote.FetchQuoteUseCase
import geocode.GeocodeUseCase
import tracking.Tracker
import navigator.Navigator
import vehicletype.VehicleTypeSource
import addressselection.AddressSelectionEvents
import messaging.MessageSender
import messages.BookingMessages
import preferences.Preferences
import savedstate.SavedState
import address.AddressError
import address.AddressRequired
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.async
import ui.BottomSheetState
import ui.ErrorDialog
import ui.RouteState
import loadresult.LoadBookingResult
import quoteoutcome.QuoteOutcome

/**
 * onRetry is called on the main dispatcher whenever a fetch finds a booking in progress.
 */
class BookingViewModel(
    application: Application,
    savedState: SavedState,
    onNavigate: suspend (NavigationParams) -> Unit,
    private val bookingService: BookingService,
    private val pickupSource: PickupSource,
    private val fetchBookingInProgressUseCase: FetchBookingInProgressUseCase,
    private val loadBookingUseCase: LoadBookingUseCase,
    private val saveBookingUseCase: SaveBookingUseCase,
    private val locationNotFoundUseCase: LocationNotFoundUseCase,
    private val fetchQuoteUseCase: FetchQuoteUseCase,
    private val geocodeUseCase: GeocodeUseCase,
    private val tracker: Tracker,
    private val navigator: Navigator,
    private val onRetry: suspend () -> Unit,
    private val onComplete: () -> Unit,
    private val onCancel: suspend () -> Unit,
    private val vehicleTypeSource: VehicleTypeSource<VehicleTypeSelection>,
    private val addressSelectionEvents: AddressSelectionEvents<VehicleTypeSelection>,
    private val messageSender: MessageSender,
) : BaseViewModel(application, savedState, onNavigate) {

    /**
     * When false, load() only posts a map state built from string resources and leaves the booking
     * untouched.
     */
    var locationEnabled = false
    /**
     * Set by fetchBookingInProgress: the fetched booking on success, null on failure.
     */
    var bookingInProgress: Booking? = null
    var preferences: Preferences? = null

    /**
     * Cleared at the start of each fetchLocationForCoordinates call and then replaced by the value
     * of bookingService.getEta. For the regular pickup pin it wins over the vehicle type colour.
     */
    var overrideColor: Int? = null

    /**
     * Each job field is cancelled before its job is relaunched, so a slower earlier request cannot
     * overwrite the result of a newer one.
     */
    var bookingInProgressJob: Job? = null
    var refreshJob: Job? = null
    var addressJob: Job? = null
    var coordinatesJob: Job? = null
    var loadJob: Job? = null
    var locationJob: Job? = null

    /**
     * The working booking. load() replaces it, and fetchLocationForCoordinates sets its pickup in
     * place.
     */
    var booking = Booking()

    var vehicleTypeLiveData = MutableLiveData<Event<VehicleTypeEvent>>()

    var inProgressLiveData = MutableLiveData<Boolean>()
    var locationTitleLiveData = MutableLiveData<String>().apply { value = "" }
    var bookingDetailsLiveData = MutableLiveData<Event<BookingDetails>>()
    /**
     * Follows bookingDetailsLiveData, mapping each posted details event to its pickup pin.
     */
    var markerLiveData: LiveData<MarkerData?> = bookingDetailsLiveData.map { it.content.pin }

    var pickupSourceLiveData: MutableLiveData<Event<AddressItem>> = pickupSource.addressEvents()

    var closeLiveData = MutableLiveData<Event<CloseAction>>()

    var selectedAddressLiveData = MutableLiveData<SelectedAddress>()

    var inProgressByColorLiveData = MutableLiveData<Boolean>()

    var pickupAddressStateLiveData = MutableLiveData<Event<PickupAddressState>>()

    var themeNotifier = MutableLiveData<Int?>()

    var loadingDialogLiveData = MutableLiveData<Boolean>()

    var errorLiveData = MutableLiveData<Event<BookingError>>()

    var selectedLatLongLiveData = MutableLiveData<Event<SelectedLatLong>>()

    var signInDialogLiveData = MutableLiveData<Event<SignInDialog>>()

    var errorMessageLiveData = MutableLiveData<Event<AddressError>>()

    var findMapLiveData = MutableLiveData<Event<MapState>>()

    var pickupMapLiveData = MutableLiveData<Event<RouteState>>()

    var quoteStateLiveData = MutableLiveData<Event<QuoteState>>()

    var bookingStateLiveData = MutableLiveData<Event<BottomSheetState>>()

    var drawerStateLiveData = MutableLiveData<Event<DrawerState>>()

    /**
     * Hides the loading dialog and posts the current colour, which may be null, to themeNotifier.
     */
    private fun publishOverrideColor() {
        loadingDialogLiveData.postValue(false)
        themeNotifier.postValue(overrideColor)
    }

    /**
     * Chooses the screen state from the quote outcome. Located geocodes the returned coordinates.
     * Save and Retry persist the booking. Unavailable offers a pin button that retries through
     * refreshLocation.
     */
    private suspend fun fetchQuote(followLocation: Boolean, loading: Boolean) {
        when (val quote = fetchQuoteUseCase.fetchQuote(followLocation)) {
            is QuoteOutcome.Located -> {
                inProgressByColorLiveData.postValue(true)
                postAction(true)
                with(quote.coordinates) {
                    // followLocation is always true here, and the caller's loading flag becomes
                    // reopenMap.
                    fetchLocationForCoordinates(latitude, longitude, true, loading)
                }
            }

            is QuoteOutcome.Save -> {
                val outcome = saveBookingUseCase.save(booking)
                // A failed save only posts an error; the colour flag, pin button and QuoteSaved
                // state are still posted.
                if (outcome is Outcome.Failure || outcome is Outcome.Error) {
                    errorLiveData.postValue(
                        Event(BookingError)
                    )
                }
                inProgressByColorLiveData.postValue(false)
                postAction(true)
                quoteStateLiveData.postValue(Event(QuoteSaved))
            }

            is QuoteOutcome.Retry -> {
                // Here the save result is ignored, and the pin button re-posts the current booking
                // instead of refreshing the location.
                saveBookingUseCase.save(booking)
                postAction(true) { postCurrentBooking() }
                // Calls from load() pass followLocation = true, so QuoteRetry is posted only for
                // refreshLocation.
                if (!followLocation) {
                    quoteStateLiveData.postValue(Event(QuoteRetry))
                }
            }

            is QuoteOutcome.Unavailable -> {
                postAction(true) { refreshLocation() }
                quoteStateLiveData.postValue(Event(QuoteUnavailable))
            }
        }
    }

    /**
     * The completion handler runs once the job finishes, is cancelled or fails, and runs at once
     * if the job is already done. It then acts on bookingInProgress as it stands at that moment.
     */
    fun fetchBookingInProgress() {
        bookingInProgressJob?.cancel()
        bookingInProgressJob = viewModelScope.async(Dispatchers.Default) {
            bookingInProgress = when (val result = fetchBookingInProgressUseCase()) {
                is Result.Failure -> null
                is Result.Success -> result.data
            }
        }.also { job ->
            job.invokeOnCompletion(
                onCancelling = false,
                invokeImmediately = true,
            ) {
                onBookingInProgressFetched()
            }
        }
    }

    /**
     * A completion handler cannot suspend, so a main-dispatcher coroutine is launched to call the
     * suspending onRetry.
     */
    private fun onBookingInProgressFetched() {
        viewModelScope.launch(Dispatchers.Main) {
            if (bookingInProgress != null) {
                onRetry()
            }
        }
    }

    /**
     * Starts two independent jobs for the same point: a geocode that sets the pickup and posts the
     * map details, and an ETA request that sets the pin colour.
     */
    fun fetchLocationForCoordinates(
        latitude: Double,
        longitude: Double,
        followLocation: Boolean,
        reopenMap: Boolean,
    ) {
        locationJob?.cancel()
        locationJob = viewModelScope.launch(Dispatchers.Default) {
            postLoading(true, null)
            // Each new call cancels locationJob first, so calls less than 500 ms apart reach the
            // geocoder only for the last point.
            delay(500)
            when (val result = geocodeUseCase.geocode(
                latitude = latitude,
                longitude = longitude,
            )) {
                is Result.Failure -> {
                    // On failure the location title becomes the not-found text, loading stops, and
                    // an error dialog is shown. The booking keeps its old pickup.
                    postLoading(false, getString(R.string.pickup_screen_pin_addressNotFound))
                    locationNotFoundUseCase.locationNotFound()
                    errorDialogLiveData.postValue(Event(ErrorDialog()))
                }
                is Result.Success -> {
                    booking.pickup = result.data
                    // The state is true only when a pickup is set and no destination is chosen
                    // yet.
                    pickupAddressStateLiveData.postValue(
                        Event(
                            PickupAddressState(booking.pickup != null && booking.destination == null)
                        )
                    )
                    when (reopenMap) {
                        true -> postBookingDetails(booking, followLocation, null)
                        false -> {
                            // The geocoded address keeps the exact coordinates that were looked up
                            val address = result.data.copy(
                                coordinates = Coordinates(
                                    latitude,
                                    longitude
                                )
                            )
                            // Only the posted copy carries the requested coordinates; `booking`
                            // keeps the geocoder's coordinates.
                            postBookingDetails(booking.copy(pickup = address), followLocation, null)
                        }
                    }
                    postLoading(false, booking.pickup?.description)
                    // Saved after the details are posted; the save result is not checked.
                    saveBookingUseCase.save(booking)
                }
            }
        }.also { job ->
            job.invokeOnCompletion(
                onCancelling = false,
                invokeImmediately = true
            ) { cause ->
                // Only a geocode that fails is an error; success and cancellation post nothing.
                if (cause != null && cause !is CancellationException) {
                    errorLiveData.postValue(Event(BookingError))
                }
            }
        }
        // Set only when getEta returns, so a cancelled or failing request never publishes a
        // colour. Because overrideColor is cleared first, pins posted in the meantime fall back to
        // the vehicle colour.
        var etaLoaded: Boolean? = null
        overrideColor = null
        coordinatesJob?.cancel()
        coordinatesJob = viewModelScope.async(Dispatchers.Default) {
            overrideColor = bookingService.getEta(latitude, longitude)
            etaLoaded = true
        }.also { job ->
            job.invokeOnCompletion(
                onCancelling = false,
                invokeImmediately = true
            ) {
                if (etaLoaded == true) {
                    publishOverrideColor()
                }
            }
        }
    }

    /**
     * Returns null when `from` is null or equal to `to`, for example when two updates share a
     * location. Otherwise it returns the result of l_2.a as a Float, or null if that result is
     * null.
     */
    fun distanceBetween(from: Coordinates?, to: Coordinates?): Float? {
        var distance: Float? = null
        if (from != to && from != null) {
            l_2.a(from, to)?.let { distance = it.toFloat() }
        }
        return distance
    }

    /**
     * The destination pin always uses fixed colours and the MINI style; its coordinates and label
     * are null when no destination is set.
     */
    fun buildDestinationMarker(
        booking: Booking,
    ) = MarkerData(
        coordinates = booking.destination?.coordinates,
        label = booking.destination?.description,
        colorRes = R.color.jet,
        drawable = getDrawable(R.drawable.ic_destination),
        contentColorRes = R.color.white,
        style = MarkerStyle.MINI,
    )

    /**
     * The pickup pin takes its colours from theme attributes, with `color` passed on as an
     * override.
     */
    fun buildPickupMarker(
        booking: Booking,
        style: MarkerStyle,
        color: Int?,
    ) = MarkerData(
        coordinates = booking.pickup?.coordinates,
        label = booking.pickup?.description,
        overrideColor = color,
        colorAttr = StripeR.attr.colorPrimary,
        drawable = getDrawable(R.drawable.ic_pickup),
        contentColorAttr = StripeR.attr.colorOnPrimary,
        style = style,
    )

    /**
     * Only the animation flag of the options varies. The vehicle colour is used only when
     * pickupTime is null.
     */
    fun buildPickupDetails(
        booking: Booking,
        animated: Boolean,
    ): Event<BookingDetails> {
        val options = DetailsOptions(false, false, false, animated)
        // Scheduled pickups show no vehicle colour on the pin
        val color = when (booking.pickupTime == null) {
            true -> booking.vehicleType?.color
            false -> null
        }
        val details = BookingDetails(
            options = options,
            pickup = buildPickupMarker(booking, MarkerStyle.MINI, color),
            destination = buildDestinationMarker(booking),
        )
        return Event(details)
    }

    /**
     * Chooses a layout by precedence. A booking with a leg gets a layout for its step. Otherwise
     * one with an estimate gets static pickup details. Otherwise one with both ends gets animated
     * pickup details. Anything else gets a single regular pin. `previous` is used only to measure
     * tracking distance.
     */
    fun postBookingDetails(
        booking: Booking,
        animated: Boolean,
        previous: Booking?,
    ) {
        booking.leg?.let {
            when (booking.bookingStep) {
                BookingStep.PICKING_UP -> {
                    // While picking up, the map shows the pickup pin plus a tracking marker at the
                    // leg location, with its distance from the previous leg location.
                    bookingDetailsLiveData.postValue(
                        Event(BookingDetails(
                            options = DetailsOptions(inProgressByColorLiveData.value ?: false, false, false),
                            pickup = buildPickupMarker(
                                booking = booking,
                                style = MarkerStyle.MINI,
                                color = booking.vehicleType?.color,
                            ),
                            tracking = MarkerData(
                                coordinates = booking.leg?.location?.coordinates,
                                trackingDistance = distanceBetween(
                                    previous?.leg?.location?.coordinates,
                                    booking.leg?.location?.coordinates,
                                ),
                            ),
                        ))
                    )
                }
                BookingStep.DROPPING_OFF -> {
                    bookingDetailsLiveData.postValue(
                        Event(BookingDetails(
                            options = DetailsOptions(false, false, false),
                            destination = buildDestinationMarker(booking),
                            tracking = MarkerData(
                                coordinates = booking.leg?.location?.coordinates,
                                trackingDistance = distanceBetween(
                                    previous?.leg?.location?.coordinates,
                                    booking.leg?.location?.coordinates,
                                ),
                            ),
                        ))
                    )
                }
                else -> {
                    bookingDetailsLiveData.postValue(buildPickupDetails(booking, false))
                }
            }
        } ?: booking.estimate?.let {
            bookingDetailsLiveData.postValue(buildPickupDetails(booking, false))
        } ?: run {
            // With both ends set, the details are always animated, for example when a destination
            // is added to a geocoded pickup.
            if (booking.pickup != null && booking.destination != null) {
                bookingDetailsLiveData.postValue(buildPickupDetails(booking, true))
            } else {
                // The caller's `animated` flag is used only for this single-pin case.
                val options = DetailsOptions(
                    inProgressByColorLiveData.value ?: false,
                    animated,
                    true,
                    tracking = true,
                )
                val color = overrideColor ?: booking.vehicleType?.color
                val details = BookingDetails(options, buildPickupMarker(booking, MarkerStyle.REGULAR, color))
                bookingDetailsLiveData.postValue(Event(details))
            }
        }
    }

    /**
     * Cancels the location jobs, which turns loading on. Every branch then turns loading off with
     * the pickup description as the title.
     */
    override fun load() {
        clearErrors()
        loadJob = viewModelScope.launch(Dispatchers.Default) {
            if (!locationEnabled) {
                findMapLiveData.postValue(
                    Event(createCurrentLocationState())
                )
                return@launch
            }
            cancelJobs()
            when (val initial = loadBookingUseCase()) {
                is LoadBookingResult.Found -> {
                    // The new data is posted with the old booking as `previous` before `booking`
                    // is replaced, so tracking distance is measured from the last known leg
                    // location.
                    postBookingDetails(
                        booking = initial.data,
                        animated = true,
                        booking
                    )
                    booking = initial.data
                    postLoading(false, booking.pickup?.description)
                }
                is LoadBookingResult.Loaded -> {
                    booking = initial.data
                    postBookingDetails(
                        booking = booking,
                        animated = true,
                        null
                    )
                    postLoading(false, booking.pickup?.description)
                    // A loaded booking triggers a quote only when it has no pickup yet.
                    if (booking.pickup == null) {
                        fetchQuote(true, true)
                    }
                }
                is LoadBookingResult.Empty -> {
                    // With nothing stored, the booking is reset, a quote is requested, and any
                    // booking in progress is looked up.
                    booking = Booking()
                    postBookingDetails(
                        booking = booking,
                        animated = true,
                        null
                    )
                    postLoading(false, booking.pickup?.description)
                    fetchQuote(true, true)
                    fetchBookingInProgress()
                }
            }
        }
    }

    /**
     * Also re-fetches the booking in progress. The pickup source is refreshed only while a pickup
     * is set without a destination.
     */
    override fun refresh() {
        clearErrors()
        if (errorMessageLiveData.value?.content is AddressRequired) {
            sendMessage(messageSender, BookingMessages.required)
        }
        fetchBookingInProgress()
        if (booking.pickup != null && booking.destination == null) {
            pickupSource.refresh()
        }
        refreshJob?.cancel()
        // With no pickup coordinates the job does nothing, yet the handler still publishes
        // whatever overrideColor holds, even after a cancellation.
        refreshJob = viewModelScope.async(Dispatchers.Default) {
            booking.pickup?.coordinates?.let { coordinates ->
                overrideColor = bookingService.getEta(coordinates.latitude, coordinates.longitude)
            }
        }.also {
            it.invokeOnCompletion(
                onCancelling = false,
                invokeImmediately = true,
            ) {
                publishOverrideColor()
            }
        }
    }

    /**
     * Used as the default pin button action. Requests a quote without following the location, so a
     * located result is geocoded without reopening the map.
     */
    fun refreshLocation() {
        viewModelScope.launch(Dispatchers.Default) {
            fetchQuote(followLocation = false, loading = false)
        }
    }

    /**
     * Parses latitude and longitude from string resources. If either fails to parse, for example a
     * non-numeric value, an empty MapState is returned.
     */
    fun createCurrentLocationState(): MapState {
        val coordinates = arrayOf(
            getString(R.string.latitude).toDoubleOrNull(),
            getString(R.string.longitude).toDoubleOrNull(),
        )
        return when (coordinates.all { it != null }) {
            true -> {
                val values = coordinates.filterNotNull()
                MapState(
                    DetailsOptions(
                        centerOnUser = true,
                        coordinates = Coordinates(values[0], values[1]),
                    )
                )
            }
            false -> MapState()
        }
    }

    fun postClose() {
        closeLiveData.postValue(Event(CloseAction))
    }

    /**
     * Leaves bookingInProgressJob, refreshJob and loadJob running. It turns loading on, and
     * callers are expected to turn it off with postLoading(false, …).
     */
    fun cancelJobs() {
        addressJob?.cancel()
        coordinatesJob?.cancel()
        locationJob?.cancel()
        postLoading(true, null)
    }

    fun postCurrentBooking() {
        postBookingDetails(booking, animated = false, null)
    }

    /**
     * Shows or hides the drawer's pin button and sets its click action.
     */
    fun postAction(pinButtonVisible: Boolean, onClick: () -> Unit = ::refreshLocation) {
        drawerStateLiveData.postValue(Event(DrawerState(pinButtonVisible, onClick)))
    }

    /**
     * Sets both loading flags together. A null title keeps the current location title.
     */
    fun postLoading(loading: Boolean, locationTitle: String?) {
        loadingDialogLiveData.postValue(loading)
        inProgressLiveData.postValue(loading)
        if (locationTitle != null) {
            locationTitleLiveData.postValue(locationTitle)
        }
    }
}
