/*
 * Loading outcome: Found from the server, Loaded from storage, or Empty.
 */
package loadresult

import booking.Booking

sealed class LoadBookingResult {
    data class Found(val data: Booking) : LoadBookingResult()
    data class Loaded(val data: Booking) : LoadBookingResult()
    object Empty : LoadBookingResult()
}
