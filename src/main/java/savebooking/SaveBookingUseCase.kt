/*
 * Writes the encoded booking under BOOKING_KEY in the user store, but only after the store
 * resolves a file for the current user.
 */
package savebooking

import app.prefs.UserPreferenceStore
import booking.BOOKING_KEY
import booking.Booking
import booking.encode
import result.Outcome

/** Stores the booking for the logged-in user; Failure when nobody is logged in. */
class SaveBookingUseCase(private val userStore: UserPreferenceStore) {
    fun save(booking: Booking): Outcome {
        if (userStore.resolvePrefsName(null) == null) return Outcome.Failure
        userStore.putString(BOOKING_KEY, booking.encode())
        return Outcome.Completed
    }
}
