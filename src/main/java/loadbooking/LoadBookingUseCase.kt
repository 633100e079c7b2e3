/*
 * Picks the booking to resume and tells the caller where it came from.
 */
package loadbooking

import booking.BOOKING_KEY
import booking.decodeBooking
import inprogress.FetchBookingInProgressUseCase
import loadresult.LoadBookingResult
import result.Result
import storage.PreferenceStore

/** The booking in progress first, else the booking stored for the user. */
class LoadBookingUseCase(
    private val fetchBookingInProgress: FetchBookingInProgressUseCase,
    private val userStore: PreferenceStore,
) {
    operator fun invoke(): LoadBookingResult {
        (fetchBookingInProgress() as? Result.Success)?.let { return LoadBookingResult.Found(it.data) }
        return when (val stored = userStore.getString(BOOKING_KEY)) {
            is Result.Success -> LoadBookingResult.Loaded(decodeBooking(stored.data))
            is Result.Failure -> LoadBookingResult.Empty
        }
    }
}
