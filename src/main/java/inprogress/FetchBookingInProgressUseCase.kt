/*
 * Wraps the server's booking in progress in a Success, or gives an empty Failure when there is
 * none.
 */
package inprogress

import booking.Booking
import result.Result
import service.BookingService

class FetchBookingInProgressUseCase(private val bookingService: BookingService) {
    operator fun invoke(): Result<Booking> = bookingService.bookingInProgress?.let { Result.Success(it) } ?: Result.Failure()
}
