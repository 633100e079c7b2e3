/*
 * Lists the four results a quote fetch can give; only one carries coordinates.
 */
package quoteoutcome

import geo.Coordinates

sealed class QuoteOutcome {
    data class Located(val coordinates: Coordinates) : QuoteOutcome()
    object Save : QuoteOutcome()
    object Retry : QuoteOutcome()
    object Unavailable : QuoteOutcome()
}
