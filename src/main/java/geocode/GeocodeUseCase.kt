/*
 * Reverse-geocodes one point into a booking Address, wrapped in a Result.
 */
package geocode

import android.location.Geocoder
import booking.Address
import errors.AppError
import geo.Coordinates
import result.Result

/** The device's geocoder: the first address at a point, with its description and coordinates. */
class GeocodeUseCase(private val geocoder: Geocoder) {
    @Suppress("DEPRECATION")
    fun geocode(latitude: Double, longitude: Double): Result<Address> =
        geocoder.getFromLocation(latitude, longitude, 1)?.firstOrNull()
            ?.let { Result.Success(Address(it.getAddressLine(0), Coordinates(it.latitude, it.longitude))) }
            ?: Result.Failure(AppError("No address at $latitude, $longitude"))
}
