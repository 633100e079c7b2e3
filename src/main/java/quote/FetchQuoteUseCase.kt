/*
 * Turns the device's location state and the booking service's ETA lookup into a QuoteOutcome.
 * Location is checked first, and the service is asked only when a fix exists.
 */
package quote

import location.LocationProvider
import quoteoutcome.QuoteOutcome
import service.BookingService

class FetchQuoteUseCase(private val location: LocationProvider, private val bookingService: BookingService) {
    /**
     * Unavailable while location is off, Retry until there is a fix. The fix is Located when the
     * booking follows the device or when the server serves it; otherwise the booking is kept (Save).
     */
    fun fetchQuote(followLocation: Boolean): QuoteOutcome {
        if (!location.isEnabled) return QuoteOutcome.Unavailable
        val fix = location.lastLocation() ?: return QuoteOutcome.Retry
        // Because || short-circuits, getEta is called only when followLocation is false.
        return if (followLocation || bookingService.getEta(fix.latitude, fix.longitude) != null) QuoteOutcome.Located(fix)
        else QuoteOutcome.Save
    }
}
