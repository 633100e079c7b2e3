/*
 * Map state the booking builds: pins with colour, content and style choices, plus the flags that
 * say how booking details are drawn on the map.
 */
package bookingmap

import android.graphics.drawable.Drawable
import geo.Coordinates

enum class MarkerStyle { MINI, REGULAR }

/** A pin as the booking builds it; overrideColor is a colour resource that wins over the others. */
data class MarkerData(
    val coordinates: Coordinates? = null,
    val label: String? = null,
    val colorRes: Int? = null,
    val colorAttr: Int? = null,
    val overrideColor: Int? = null,
    val drawable: Drawable? = null,
    val contentColorRes: Int? = null,
    val contentColorAttr: Int? = null,
    val style: MarkerStyle? = null,
    val trackingDistance: Float? = null,
)

data class DetailsOptions(
    val inProgress: Boolean = false,
    val animated: Boolean = false,
    val singlePin: Boolean = false,
    val animatedRoute: Boolean = false,
    val tracking: Boolean = false,
    val centerOnUser: Boolean = false,
    val coordinates: Coordinates? = null,
)

data class BookingDetails(
    val options: DetailsOptions,
    val pickup: MarkerData? = null,
    val destination: MarkerData? = null,
    val tracking: MarkerData? = null,
) {
    /** The pin the map summary shows: the tracked vehicle first, then the pickup, then the destination. */
    val pin get() = tracking ?: pickup ?: destination
}

/**
 * The default options have every flag false and no coordinates.
 */
data class MapState(val options: DetailsOptions = DetailsOptions())
