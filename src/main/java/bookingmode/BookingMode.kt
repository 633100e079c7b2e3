/*
 * A sealed booking mode, with an immediate case as a single object.
 */
package bookingmode

sealed class BookingMode

object ImmediateBooking : BookingMode()
