/*
 * Builds the pickup screen's banner list from use-case results and forwards user actions to
 * injected suspend callbacks. initialize resolves the rating, delivery and pair banners in that
 * order on one IO coroutine, and each result is appended to the shared banners list. refresh posts
 * an analytics event and restarts the refresh job. When bookingMode is ImmediateBooking, refresh
 * also appends new delivery and pair entries. Any failed use-case outcome is treated as disabled.
 * showPairingPromptIfNecessary posts a navigation event whose callback triggers the pair action.
 */
package pickup

import android.app.Application

import analytics.AnalyticsTracker

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import banner.Banner
import banner.DeliveryBanner
import banner.PairBanner
import banner.RatingBanner

import base.BaseViewModel
import base.getDrawable
import base.getString
import base.launchSendEvent
import base.sendEvent

import bookingmode.BookingMode
import bookingmode.ImmediateBooking

import com.apcurium.MK.CasinoTaxi.R
import com.apcurium.MK.CasinoTaxi.booking.R as BookingR
import com.belronex.core.presentation.AddressFieldType

import events.DeliveryBannerShown
import events.PairBannerShown
import events.PickupRefreshed
import events.RatingBannerClicked

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import location.LocationProvider

import messaging.MessageBus

import navigation.ShowPairingPrompt

import notification.NotificationBanner

import pickupdata.PickupConfig
import pickupdata.PickupInfo

import repository.PickupRepository

import result.Outcome

import settings.SettingsRepository

import trip.TripRepository

import usecase.SimpleUseCase
import usecase.UseCase

import util.SingleEvent
import util.safeLet

import vehicle.Vehicle

class PickupViewModel(
    application: Application,
    private val pickupRepository: PickupRepository,
    private val settingsRepository: SettingsRepository,
    private val tripRepository: TripRepository,
    private val analyticsTracker: AnalyticsTracker,
    private val isDeliveryEnabled: UseCase<Boolean>,
    private val isPairEnabled: UseCase<Boolean>,
    private val isPairingPromptNeeded: SimpleUseCase<Boolean>,
    private val vehicleFlow: SimpleUseCase<Vehicle>,
    private val locationFlow: LocationProvider,
    private val onRetry: suspend () -> Unit,
    private val onAddressFieldChanged: suspend (fieldType: AddressFieldType) -> Unit,
    private val onDismiss: suspend () -> Unit,
    private val onRefresh: () -> Unit,
    private val onDeliveryAction: suspend () -> Unit,
    private val onPairClicked: suspend () -> Unit,
    private val onPayClicked: suspend () -> Unit,
    private val onCloseClicked: () -> Unit,
    private val messageBus: MessageBus,
) : BaseViewModel(application) {
    var state = MutableLiveData<State>()
    var event = MutableLiveData<SingleEvent<Event>>()

    /**
     * Each resolve call appends exactly one delivery or pair entry, enabled or disabled; a rated
     * vehicle with a date adds a rating entry before them.
     */
    private val banners = mutableListOf<Banner>()

    /**
     * Uses the location's name when both pickupInfo and its location are non-null; otherwise it
     * returns the fallback text, for example while pickupInfo is still null.
     */
    private val locationErrorText: String
        get() =
            pickupInfo?.location?.let {
                getString(R.string.pickup_screen_locationError_text, it.name)
            }
                ?: getString(R.string.pickup_screen_locationError_text_fallback)

    private var pickupInfo: PickupInfo? = null
    private var pickupConfig: PickupConfig? = null
    /**
     * Holds the latest refresh coroutine so that the next refresh call can cancel it before
     * starting another.
     */
    private var refreshJob: Job? = null
    private var bookingMode: BookingMode? = null

    /**
     * The three resolves run one after another in a single coroutine, so the rating banner is
     * added first and the delivery banner before the pair banner.
     */
    override fun initialize() {
        viewModelScope.launch(Dispatchers.IO) {
            // The resolve returns a click and dismiss handler pair, destructured here; a null
            // result means no rating entry is added.
            resolveRatingBannerIfNecessary()?.let { (onClicked, onDismissed) ->
                banners.add(RatingBanner(onClicked, onDismissed))
            }
            resolveDeliveryBanner()
            resolvePairBanner()
        }
    }

    override fun requestDismiss() {
        // Runs the dismiss callback on IO, so requestDismiss returns without waiting for it.
        viewModelScope.launch(Dispatchers.IO) {
            onDismiss()
        }
    }

    override fun refresh() {
        launchSendEvent(messageBus, PickupRefreshed)
        // Cancellation requests only the previous refresh coroutine, so rapid repeated refreshes
        // don't leave several onRefresh calls running to completion.
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch(Dispatchers.IO) {
            onRefresh()
        }

        // This branch runs on Main and appends another delivery and pair entry after any existing
        // ones; nothing is removed from banners here.
        if (bookingMode == ImmediateBooking) {
            viewModelScope.launch(Dispatchers.Main) {
                resolveDeliveryBanner()
                resolvePairBanner()
            }
        }
    }

    private suspend fun resolveRatingBannerIfNecessary():
        Pair<() -> Unit, (NotificationBanner.DismissEvent) -> Unit>? {
        // An Error outcome becomes null, which leads to no rating banner.
        val vehicle = when (val res = vehicleFlow.execute()) {
            is Outcome.Success -> res.data
            is Outcome.Error -> null
        }
        // The block's pair is returned as the result; the date is checked but not used inside the
        // block.
        return safeLet(vehicle, vehicle?.date) { ratedVehicle, _ ->
            val ratingBannerClickAction: () -> Unit = {
                launchSendEvent(messageBus, RatingBannerClicked)
                viewModelScope.launch(Dispatchers.IO) {
                    // A rating banner click sends the analytics event first and then runs onRetry
                    // on IO.
                    onRetry()
                }
            }
            val dismissEventHandler: (NotificationBanner.DismissEvent) -> Unit = { dismissEvent ->
                if (dismissEvent == NotificationBanner.DismissEvent.USER_DISMISSED) {
                    viewModelScope.launch(Dispatchers.IO) {
                        onDismiss()
                    }
                }
            }
            ratingBannerClickAction to dismissEventHandler
        }
    }

    private suspend fun resolveDeliveryBanner() {
        val res = isDeliveryEnabled.execute()

        // Both an Error outcome and Success(false) count as disabled, so a failing check still
        // adds a disabled entry.
        val isDeliveryEnabled = res is Outcome.Success && res.data

        if (isDeliveryEnabled) {
            banners.add(
                DeliveryBanner(
                    icon = getDrawable(BookingR.drawable.ic_delivery),
                    bannerLabelAccessibility = getString(
                        R.string.delivery_banner_label_accessibility,
                    ),
                    onClicked = { viewModelScope.launch { onDeliveryAction() } },
                    isEnabled = true,
                ),
            )
            // The shown event is sent only for an enabled banner, after the banner has been added.
            sendEvent(messageBus, DeliveryBannerShown)
        } else {
            banners.add(DeliveryBanner(isEnabled = false))
        }
    }

    private suspend fun resolvePairBanner() {
        val res = isPairEnabled.execute()
        // As with delivery, only Success(true) enables the banner.
        val isPairEnabled = res is Outcome.Success && res.data

        if (isPairEnabled) {
            // Unlike the delivery case, the shown event is sent before the banner is added.
            sendEvent(messageBus, PairBannerShown)
            banners.add(
                PairBanner(
                    icon = getDrawable(BookingR.drawable.ic_pairing),
                    bannerLabelAccessibility = getString(
                        R.string.pair_pay_banner_label_accessibility,
                    ),
                    onClicked = { viewModelScope.launch { onPairClicked() } },
                    isEnabled = true,
                ),
            )
        } else {
            banners.add(PairBanner(isEnabled = false))
        }
    }

    fun showPairingPromptIfNecessary() {
        viewModelScope.launch(Dispatchers.IO) {
            val needed = isPairingPromptNeeded.execute()
            // Only Success(true) posts the prompt; an error or false leaves navigation unchanged.
            if (needed is Outcome.Success && needed.data) {
                // Passing onPairingPromptShown as the callback means that showing the prompt leads
                // on to the same pair action the pair banner uses.
                navigationEvent.postValue(SingleEvent(ShowPairingPrompt(::onPairingPromptShown)))
            }
        }
    }

    /**
     * Runs onPairClicked on IO in its own coroutine, separate from the launch of the pair banner's
     * click, which uses the default dispatcher.
     */
    private fun onPairingPromptShown() {
        viewModelScope.launch(Dispatchers.IO) {
            onPairClicked()
        }
    }
}
