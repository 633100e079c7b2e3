// Stand-in for the booking server, which can't be had here. It answers from its inputs: the ETA
// colour from the drive between the dispatch point and the pickup, and the booking in progress
// that the server holds (set as the server would set it).
package service

import androidx.appcompat.widget.l_2
import booking.Booking
import geo.Coordinates

class BookingService(private val dispatch: Coordinates) {
    @Volatile
    var bookingInProgress: Booking? = null

    /** The ETA colour at 500 m a minute: green up to 5 minutes, orange to 15, red to 60; null past an hour. */
    fun getEta(latitude: Double, longitude: Double): Int? {
        val minutes = l_2.a(dispatch, Coordinates(latitude, longitude))!! / 500
        return when {
            minutes <= 5 -> android.R.color.holo_green_dark
            minutes <= 15 -> android.R.color.holo_orange_dark
            minutes <= 60 -> android.R.color.holo_red_dark
            else -> null
        }
    }
}
