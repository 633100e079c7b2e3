/*
 * Small booking types: data-free markers, a three-state quote outcome, and the drawer state whose
 * pin button MapSummaryFragment shows and wires.
 */
package app.booking.presentation

class VehicleTypeEvent

object CloseAction

data class PickupAddressState(val pickupOnly: Boolean)

object BookingError

class SelectedLatLong

class SignInDialog

sealed class QuoteState

object QuoteSaved : QuoteState()

object QuoteRetry : QuoteState()

object QuoteUnavailable : QuoteState()

class DrawerState(val pinButtonVisible: Boolean, val onClick: () -> Unit)
